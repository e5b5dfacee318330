/*
 * A no-argument callback that releases the controller's camera each time it is called.
 */
package com.zenmebex.internal

internal class ContainerReleaseLambda(
    private val controller: CameraController,
) : () -> Unit {

    override fun invoke() {
        controller.releaseCamera()
    }
}
