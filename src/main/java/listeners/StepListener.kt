/*
 * Two callbacks, one for a step's start and one for its end.
 */
package listeners

/**
 * One step of a flow that runs when started (GuestLoginStep: the switch to guest mode).
 */
interface StepListener {
    fun onStepStart()

    fun onStepEnd()
}
