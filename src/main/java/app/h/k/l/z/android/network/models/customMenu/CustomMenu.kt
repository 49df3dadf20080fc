package app.h.k.l.z.android.network.models.customMenu

/** A site navigation menu (primary or secondary): its top-level items. */
class CustomMenu : ArrayList<CustomMenuItem>()
