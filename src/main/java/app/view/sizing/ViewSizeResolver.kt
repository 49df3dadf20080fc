/*
 * Resolves a view's width and height into pixel or wrap-content dimensions, suspending until
 * layout when they are not yet known. awaitSize first tries computeSize at once; if either
 * dimension is still unresolved, it registers a pre-draw listener that recomputes before each
 * draw. The listener resumes the coroutine once both dimensions resolve and removes itself.
 * Cancelling the coroutine also removes the listener.
 */
package app.view.sizing

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

interface ViewSizeResolver<T : View> : SizeResolver {

    /** The view whose size is resolved. */
    val view: T

    /** If true, subtract the view's padding from its measured width and height. */
    val subtractPadding: Boolean get() = true

    /**
     * WRAP_CONTENT wins outright; otherwise the layout-param size minus padding is used if
     * positive, else the measured size minus padding, else null. Example: param MATCH_PARENT (-1),
     * width 300, padding 20 gives -21, which is not positive, so the result is Pixels(280).
     */
    private fun resolveDimension(preferredSize: Int, viewSize: Int, padding: Int): Dimension? {
        return when {
            preferredSize == ViewGroup.LayoutParams.WRAP_CONTENT -> Dimension.WrapContent
            (preferredSize - padding) > 0 -> Dimension.Pixels(preferredSize - padding)
            (viewSize - padding) > 0 -> Dimension.Pixels(viewSize - padding)
            else -> null
        }
    }

    /** Get the size of the view. This method can suspend. */
    override suspend fun awaitSize(): ViewSize {
        val size = computeSize()
        if (size != null) return size

        return suspendCancellableCoroutine { continuation ->
            val viewTreeObserver = view.viewTreeObserver
            val preDrawListener = PreDrawListener(this, viewTreeObserver, continuation)
            viewTreeObserver.addOnPreDrawListener(preDrawListener)

            // Without this removal, a cancelled request would leave the listener attached and
            // still holding the continuation.
            continuation.invokeOnCancellation {
                removePreDrawListener(viewTreeObserver, preDrawListener)
            }
        }
    }

    /**
     * The captured observer may no longer be alive, so removal then goes through the view's
     * current observer.
     */
    private fun removePreDrawListener(observer: ViewTreeObserver, preDrawListener: ViewTreeObserver.OnPreDrawListener) {
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(preDrawListener)
        } else {
            view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        }
    }

    private fun computeSize(): ViewSize? {
        // Missing layout params count as -1, so the width falls through to the measured size.
        val widthSize = view.layoutParams?.width ?: -1
        val viewWidth = view.width
        val widthPadding = if (subtractPadding) view.paddingLeft + view.paddingRight else 0
        val widthDimension = resolveDimension(widthSize, viewWidth, widthPadding) ?: return null

        val heightSize = view.layoutParams?.height ?: -1
        val viewHeight = view.height
        val heightPadding = if (subtractPadding) view.paddingTop + view.paddingBottom else 0
        val heightDimension = resolveDimension(heightSize, viewHeight, heightPadding) ?: return null

        return ViewSize(widthDimension, heightDimension)
    }

    private class PreDrawListener<T : View>(
        private val resolver: ViewSizeResolver<T>,
        private val observer: ViewTreeObserver,
        private val continuation: CancellableContinuation<ViewSize>,
    ) : ViewTreeObserver.OnPreDrawListener {

        /**
         * Guards against a second resume if onPreDraw runs again before the removal takes effect.
         */
        private var isResumed = false

        override fun onPreDraw(): Boolean {
            val size = resolver.computeSize()
            if (size != null && !isResumed) {
                isResumed = true
                resolver.removePreDrawListener(observer, this)
                continuation.resume(size)
            }
            // Returning true lets every draw proceed; this listener only observes.
            return true
        }
    }
}
