/*
 * Holds three ComposableLambda instances, each built once with a fixed key and tracking off and
 * exposed as a static field for reuse.
 */
package app.ui.fragments

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsX {
    @JvmField
    val lambda1: ComposableLambda = composableLambdaInstance(-692719449, false, ComposableSingletonsXA)

    @JvmField
    val lambda2: ComposableLambda = composableLambdaInstance(-1864033698, false, ComposableSingletonsXB)

    /**
     * Wraps the block that draws an empty Text.
     */
    @JvmField
    val lambda3: ComposableLambda = composableLambdaInstance(-1064459169, false, ComposableSingletonsXC)
}
