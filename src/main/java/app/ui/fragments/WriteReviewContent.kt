package app.ui.fragments

import androidx.compose.runtime.Composer
import app.h.k.l.z.android.R
import theme.appFontFamily

/**
 * Compose content for the write-a-review heading; p1 is the composer and p2 the change flags
 * passed in by the runtime.
 */
class WriteReviewContent (
    private val host: WriteReviewFragment
) : Function2<Composer, Int, Unit> {

    override fun invoke(p1: Composer, p2: Int) {
        // When the check fails, skipToGroupEnd keeps this group's earlier output instead of
        // emitting it again.
        if ((p2 and 11 != 2 || !p1.skipping)) {
            // Text with the app font family and a fixed font weight
            l0.h5_2.b(
                host.getString(R.string.writeareview),
                null,
                0L,
                0L,
                null,
                k2.b0_2.q,
                appFontFamily,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                p1,
                196608,
                0,
                130974
            )
        } else p1.skipToGroupEnd()
    }
}
