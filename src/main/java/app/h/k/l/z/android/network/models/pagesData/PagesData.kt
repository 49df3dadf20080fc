package app.h.k.l.z.android.network.models.pagesData

/** One page of the site's pages list (WordPress pages endpoint). */
class PagesData : ArrayList<PagesDataItem>()
