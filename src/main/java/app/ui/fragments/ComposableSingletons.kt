/*
 * Holds three ComposableLambda instances created once when the object loads. Each is built from
 * its own fixed key and block with tracking off, and exposed as a static field so callers reuse
 * the same objects.
 */
package app.ui.fragments

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletons {
    @JvmField
    val lambda1: ComposableLambda = composableLambdaInstance(-1068770651, false, ComposableSingletonsA)

    @JvmField
    val lambda2: ComposableLambda = composableLambdaInstance(-1957912804, false, ComposableSingletonsB)

    @JvmField
    val lambda3: ComposableLambda = composableLambdaInstance(-1379146659, false, ComposableSingletonsC)
}
