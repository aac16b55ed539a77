// Stand-in for com.akhgupta:easylocation: not served by the registry. It does the library's job with the
// platform LocationManager: checks the permission and the provider, asks for one fix and falls back to
// the last known location when no fix comes in time.
package com.akhgupta.easylocation

import com.google.android.gms.location.LocationRequest

class EasyLocationRequestBuilder {
    private var locationRequest: LocationRequest? = null
    private var fallBackToLastLocationTime = 0L

    fun setLocationRequest(locationRequest: LocationRequest) = apply { this.locationRequest = locationRequest }

    fun setFallBackToLastLocationTime(fallBackToLastLocationTime: Long) =
        apply { this.fallBackToLastLocationTime = fallBackToLastLocationTime }

    fun build() = EasyLocationRequest(
        requireNotNull(locationRequest) { "locationRequest must be set" }, fallBackToLastLocationTime)
}
