// Stand-in for com.akhgupta:easylocation: not served by the registry. It does the library's job with the
// platform LocationManager: checks the permission and the provider, asks for one fix and falls back to
// the last known location when no fix comes in time.
package com.akhgupta.easylocation

import com.google.android.gms.location.LocationRequest

class EasyLocationRequest internal constructor(
    val locationRequest: LocationRequest,
    val fallBackToLastLocationTime: Long
)
