package app.listeners

import app.h.k.l.z.android.network.models.pagesData.PagesData

/**
 * Told by the pages paging source of each loaded page and of a first page lost offline.
 */
interface PagesListener {
    fun onPagesLoaded(pages: PagesData)
    fun onEmpty()
}
