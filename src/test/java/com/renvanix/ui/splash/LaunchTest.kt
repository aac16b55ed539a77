package com.renvanix.ui.splash

import com.renvanix.AppHost
import com.renvanix.InstalledApp
import com.renvanix.ui.nux.NuxActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InstalledApp::class])
class LaunchTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppHost.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = AppHost.server.shutdown()
    }

    @Test
    fun firstLaunchWithoutAccountRoutesToOnboarding() {
        assertEquals(NuxActivity::class.java, AppHost.launch().javaClass)
    }
}
