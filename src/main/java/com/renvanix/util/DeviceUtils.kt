/*
 * Holds device and app identity values, each read once when the object is first accessed, so
 * OnsideSports.instance must already exist by then.
 */
package com.renvanix.util

import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.renvanix.application.OnsideSports
import timber.log.Timber

object DeviceUtils {
    const val packageName = "com.renvanix"
    @JvmStatic val model: String = Build.MODEL
    @JvmStatic val device: String = Build.DEVICE
    @JvmStatic val uniqueDeviceId = Settings.Secure.getString(OnsideSports.instance.contentResolver, Settings.Secure.ANDROID_ID)
    @JvmStatic val appName: String = "Onside"
    @JvmStatic val sessionType: String = "Android"
    /**
     * Looked up by the running app's package name, not the packageName constant; an unknown
     * package or a null name gives an empty string, and versionCode below gives 0 on the same
     * failure.
     */
    @JvmStatic val versionName: String = try {
        OnsideSports.instance.packageManager.getPackageInfo(OnsideSports.instance.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.e(e, "getVersionName")
        ""
    }

    @JvmStatic val versionCode: Int = try {
        OnsideSports.instance.packageManager.getPackageInfo(OnsideSports.instance.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.e(e, "getVersionName")
        0
    }
}
