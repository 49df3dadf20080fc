package app.h.k.l.z.android.network.models.defaultData

/** The stored app monetization data: a list of ad entries. */
class AppMonetizationData : ArrayList<AppMonetizationDataItem>()
