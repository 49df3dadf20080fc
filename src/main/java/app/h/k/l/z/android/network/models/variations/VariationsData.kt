package app.h.k.l.z.android.network.models.variations

import app.h.k.l.z.android.network.models.asyncDashboard.Value

/** The variations of a variable product, each a full product item. */
class VariationsData : ArrayList<Value>()
