package com.zenmebex.internal

import com.zenmebex.liveness.sdk.security.model.LicensePayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The licence rules, behind the check: a payload handed in directly, as the loader hands it on. */
@RunWith(RobolectricTestRunner::class)
class LicenceRulesTest {
    private val validator = OzAction(ErrorLogger(CoroutineScope(Dispatchers.Unconfined), DispatcherProvider()))
    private val inAnHour = System.currentTimeMillis() / 1000 + 3600
    private val features = LicensePayload.Features(showVersionNumber = true, onDeviceLiveness = false)

    private fun payload(appIds: List<String>?, expires: Long?, features: LicensePayload.Features? = this.features) =
        LicensePayload(appIds, expires, features, configs = null)

    @Test
    fun aLicenceForThisPackageThatHasNotExpiredPasses() {
        validator.validate(payload(listOf(" com.calrenor.crypsee "), inAnHour), "com.calrenor.crypsee", "1.0.0", null)
    }

    /** Each rejection's message is hidden, so the rule is seen by its throw, not by its text. */
    @Test
    fun otherPackageExpiredAndIncompleteLicencesAreRefused() {
        val app = "com.calrenor.crypsee"
        assertThrows(Throwable::class.java) { validator.validate(payload(listOf("com.other.app"), inAnHour), app, "1.0.0", null) }
        assertThrows(Throwable::class.java) { validator.validate(payload(listOf(app), inAnHour - 7200), app, "1.0.0", null) }
        assertThrows(Throwable::class.java) { validator.validate(payload(listOf(app), null), app, "1.0.0", null) }
        assertThrows(Throwable::class.java) { validator.validate(payload(listOf(app), inAnHour, features = null), app, "1.0.0", null) }
        assertThrows(Throwable::class.java) { validator.validate(payload(listOf(app), inAnHour), app, "1.0.0", "a licence key") }
    }
}
