package app.h.k.l.z.android.network.models.customApi.pages

/** The terms of a custom post type's taxonomy (custom pages list). */
class CustomPageList : ArrayList<CustomPageListItem>()
