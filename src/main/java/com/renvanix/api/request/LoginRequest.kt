/*
 * Login body serialized to JSON, combining the given credentials with device, app and push
 * details.
 */
package com.renvanix.api.request

import com.google.gson.annotations.SerializedName
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.util.DeviceUtils

class LoginRequest(
    val source: LoginSource,
    val email: String? = null,
    @SerializedName("fullName") val name: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("accessToken") val token: String? = null,
    @SerializedName("tokenSecret") val secret: String? = null,
    val photoUrl: String? = null,
    val sessionType: String = DeviceUtils.sessionType
) : JsonBodyRequest {

    /**
     * Read once at construction, so a push token stored later needs a new request.
     */
    val appName: String = DeviceUtils.appName
    val appVersion: String? = DeviceUtils.versionName
    val deviceName: String? = DeviceUtils.model
    val deviceID: String? = DeviceUtils.uniqueDeviceId
    val advertiserId: String? = Session.info.advertiserId
    val pushToken: String? = AppCache.pushToken
    val pushEnv: String = "prod-fcm"
}
