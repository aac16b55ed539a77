package com.renvanix.ui.splash

import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.ui.nux.NuxActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchTest : AppTest() {
    @Test
    fun firstLaunchWithoutAccountRoutesToOnboarding() {
        assertEquals(NuxActivity::class.java, AppHost.launch().javaClass)
    }
}
