package app.ui.fragments

import androidx.fragment.app.Fragment

/**
 * The screen a monetization item action runs for: MonetizationDialogAction shows its items' ads
 * over this screen's activity.
 */
class MonetizationFragment : Fragment()
