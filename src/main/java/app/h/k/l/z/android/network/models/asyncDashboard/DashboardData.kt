package app.h.k.l.z.android.network.models.asyncDashboard

/** The home dashboard: its sections in server order. */
class DashboardData : ArrayList<DashboardDataItem>()
