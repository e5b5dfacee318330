/*
 * A no-argument callback that stops the controller's detector each time it is called.
 */
package com.zenmebex.internal

internal class ContainerStopLambda(
    private val controller: CameraController
) : () -> Unit {

    override fun invoke() {
        controller.detector.stop()
    }
}
