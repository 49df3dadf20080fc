/*
 * Orders pages by rendered title; compareValues puts null titles before any non-null title.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.pagesData.PagesDataItem

class PageTitleComparator : Comparator<PagesDataItem> {
    override fun compare(a: PagesDataItem, b: PagesDataItem): Int = compareValues(a.title?.rendered, b.title?.rendered)
}
