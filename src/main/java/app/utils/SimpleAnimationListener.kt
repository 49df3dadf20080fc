/*
 * Implements only the end callback; start and repeat are empty, so onEnd runs each time an
 * animation ends.
 */
package app.utils

import android.view.animation.Animation

/**
 * An animation listener that runs onEnd when the animation ends.
 */
class SimpleAnimationListener(private val onEnd: () -> Unit) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        onEnd()
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
