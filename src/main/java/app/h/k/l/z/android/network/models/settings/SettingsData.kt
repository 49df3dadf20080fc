package app.h.k.l.z.android.network.models.settings

/** The store's settings from the server, as a list of id/value entries. */
class SettingsData : ArrayList<SettingsDataItem>()
