/*
 * Forwards each detection result first to the start-intent provider and then to the controller's
 * detector.
 */
package com.zenmebex.internal

internal class AnalysisResultLambda(
    private val resultProvider: StartIntentProvider,
    private val controller: CameraController
) : (DetectionResult) -> Unit {

    override fun invoke(result: DetectionResult) {
        resultProvider.accept(result)
        controller.detector.onDetection(result)
    }
}
