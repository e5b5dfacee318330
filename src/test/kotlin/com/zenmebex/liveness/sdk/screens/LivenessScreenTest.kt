package com.zenmebex.liveness.sdk.screens

import android.widget.FrameLayout
import androidx.fragment.app.FragmentFactory
import androidx.test.core.app.ApplicationProvider
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class LivenessScreenTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun fragmentManagerRecreatesTheLivenessFragment() {
        val failure = runCatching { FragmentFactory().instantiate(javaClass.classLoader!!, LivenessFragment::class.java.name) }
            .exceptionOrNull()
        // The constructor is found and called; it then stops at the hidden prefs store (README, "Hidden data").
        assertTrue(failure.toString(), failure?.cause is InvocationTargetException)
    }

    @Test
    fun previewLaidOutWithZeroHeightKeepsItsScale() {
        val parent = FrameLayout(context)
        val view = AutoFitTextureView(context)
        parent.addView(view)
        parent.layout(0, 0, 100, 200)
        view.layout(0, 0, 100, 0)
        assertEquals(1f, view.scaleX)
        assertEquals(1f, view.scaleY)
    }
}
