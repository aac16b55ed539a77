/*
 * Makes the app's normal permissions count as granted from the moment Application is created, by
 * shadowing ContextImpl's two permission checks. Any permission outside the set falls through to
 * Robolectric's own ShadowContextImpl, so runtime permissions still need an explicit grant.
 */
package com.renvanix

import android.Manifest
import android.content.pm.PackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * The host's part of installing the app: the normal permissions its manifest asks for are granted
 * from the start, before the Application is created (Robolectric grants none by itself).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class InstalledApp : ShadowContextImpl() {
    /**
     * Only these two strings are answered here; a runtime permission such as
     * ACCESS_COARSE_LOCATION is not, which is why AuthTest grants it through the application
     * shadow before saving a state.
     */
    private val normal = setOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)

    /**
     * Both overrides apply the same set, so a caller gets the same answer whichever check it uses.
     */
    @Implementation
    override fun checkCallingOrSelfPermission(permission: String): Int =
        if (permission in normal) PackageManager.PERMISSION_GRANTED else super.checkCallingOrSelfPermission(permission)

    @Implementation
    override fun checkPermission(permission: String, pid: Int, uid: Int): Int =
        if (permission in normal) PackageManager.PERMISSION_GRANTED else super.checkPermission(permission, pid, uid)
}
