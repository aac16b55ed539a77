// Stand-in for com.akhgupta:easylocation: not served by the registry. It does the library's job with the
// platform LocationManager: checks the permission and the provider, asks for one fix and falls back to
// the last known location when no fix comes in time.
package com.akhgupta.easylocation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest

abstract class EasyLocationAppCompatActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: LocationListener? = null

    abstract fun onLocationPermissionGranted()
    abstract fun onLocationPermissionDenied()
    abstract fun onLocationReceived(location: Location?)
    abstract fun onLocationProviderEnabled()
    abstract fun onLocationProviderDisabled()

    @SuppressLint("MissingPermission")
    protected fun requestSingleLocationFix(request: EasyLocationRequest) {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        // The permissions are only checked here. The library asks the user for location permission
        // at runtime, but this stub reports denial at once and never shows the system request.
        if (!granted) {
            onLocationPermissionDenied()
            return
        }
        onLocationPermissionGranted()
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val wanted = if (request.locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        else listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        val provider = wanted.firstOrNull { manager.allProviders.contains(it) && manager.isProviderEnabled(it) }
        if (provider == null) {
            onLocationProviderDisabled()
            return
        }
        onLocationProviderEnabled()
        cancelPending(manager)
        var delivered = false
        val deliver = { location: Location? ->
            if (!delivered) {
                delivered = true
                cancelPending(manager)
                onLocationReceived(location)
            }
        }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) = deliver(location)
        }
        pending = listener
        @Suppress("DEPRECATION")
        manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
        if (request.fallBackToLastLocationTime > 0) {
            handler.postDelayed({
                deliver(wanted.filter { manager.allProviders.contains(it) }
                    .mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
            }, request.fallBackToLastLocationTime)
        }
    }

    private fun cancelPending(manager: LocationManager) {
        handler.removeCallbacksAndMessages(null)
        pending?.let { manager.removeUpdates(it) }
        pending = null
    }

    override fun onDestroy() {
        cancelPending(getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        super.onDestroy()
    }
}
