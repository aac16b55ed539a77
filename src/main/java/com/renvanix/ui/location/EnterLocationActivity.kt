/*
 * Lets the user pick a state from a picker or derive it from the device's location, hand it to the
 * view model, then leave the screen. Both buttons go through setPermissions, then enableLoc, and
 * the shared isSavedPressed flag picks the path. On Save, the picker value is submitted first and
 * any permission outcome ends the screen. On the current-location path, a GoogleApiClient
 * connection checks location settings, may show the system resolution dialog and then requests one
 * fix. That fix is reverse-geocoded to an admin area, submitted, and the screen exits through
 * startMainActivity.
 */
package com.renvanix.ui.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.akhgupta.easylocation.EasyLocationAppCompatActivity
import com.akhgupta.easylocation.EasyLocationRequestBuilder
import com.applovin.impl.sdk.utils.Utils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.renvanix.R
import com.renvanix.persistence.AppCache
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.location.adapter.StatesPickerAdapter
import com.renvanix.util.AppDialog
import com.renvanix.viewmodel.EnterLocationViewModel
import android.app.Activity
import android.content.IntentSender
import java.io.IOException
import java.util.Locale
import kotlinx.android.synthetic.main.activity_enter_location.*
import timber.log.Timber

class EnterLocationActivity : EasyLocationAppCompatActivity() {

    private val model: EnterLocationViewModel by viewModels()

    /**
     * Built anew on each current-location attempt in enableLoc and kept so onConnectionSuspended
     * can reconnect it.
     */
    private var googleApiClient: GoogleApiClient? = null

    /**
     * True after Save, false after the current-location row, so permission results either end the
     * screen or go on to locate the device.
     */
    private var isSavedPressed: Boolean = false
    /**
     * When false, startMainActivity only finishes, returning to whatever screen launched this one.
     */
    private var goToMain = true
    /**
     * Passed to startResolutionForResult and matched in onActivityResult to recognise the settings
     * dialog's result.
     */
    private var REQUEST_CHECK_SETTINGS = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_location)

        supportActionBar?.title = ""
        toolbar.title = "Enter Location"
        toolbar.setNavigationIcon(R.drawable.x_white_small)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        states_picker.adapter = StatesPickerAdapter()

        // Defaults to true when the activity is started without the extra.
        goToMain = intent.getBooleanExtra("goToMain", true)
        save_location.setOnClickListener {
            Timber.d("state: ${states_picker.currentItem}")
            isSavedPressed = true
            // Submitted before the permission check, so the model receives the picker value
            // whatever the permission outcome; with permission already held, enableLoc then exits
            // at once because isSavedPressed is true.
            model.submitLocation(states_picker.currentItem)
            setPermissions()
        }

        layout_select_current_location.setOnClickListener {
            isSavedPressed = false
            setPermissions()
        }

        // Scrolls the picker to the previously cached state when there is one; otherwise it keeps
        // the adapter's default position.
        AppCache.userLocationState?.let {
            states_picker.scrollToValue(it)
        }
    }

    /**
     * Asks the base class for one fix at balanced accuracy with 5000 ms intervals and a 3000 ms
     * fallback-to-last-location setting; the result arrives in onLocationReceived.
     */
    fun requestLocation(){
        Utils.showToast("Setting location...",this)
        val locationRequest = LocationRequest()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setInterval(5000)
            .setFastestInterval(5000)

        requestSingleLocationFix(
            EasyLocationRequestBuilder()
                .setLocationRequest(locationRequest)
                .setFallBackToLastLocationTime(3000)
                .build()
        )

    }

    /**
     * On the Save path this only exits. Otherwise it connects to Play services and checks location
     * settings before any fix is requested.
     */
    private fun enableLoc() {
        if(isSavedPressed){
            startMainActivity()
        } else {
            googleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(object: GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(bundle: Bundle?) {
                        Timber.d("onConnected")

                        val locationRequest = LocationRequest.create()
                        // Low-power priority is used only for the settings check; the fix itself
                        // is requested at balanced accuracy in requestLocation.
                        locationRequest.priority = LocationRequest.PRIORITY_LOW_POWER
                        val builder = LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest)
                        val client: SettingsClient = LocationServices.getSettingsClient(this@EnterLocationActivity)
                        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

                        // Success means settings already allow a fix. A resolvable failure shows
                        // the system dialog, whose answer comes back through onActivityResult.
                        // Other failures leave the screen as it is.
                        task.addOnSuccessListener {
                            requestLocation()
                        }
                        task.addOnFailureListener { e ->
                            if (e is ResolvableApiException) {
                                // Location settings are not satisfied, but this can be fixed
                                // by showing the user a dialog.
                                try {
                                    e.startResolutionForResult(this@EnterLocationActivity,
                                        REQUEST_CHECK_SETTINGS)
                                } catch (sendEx: IntentSender.SendIntentException) {
                                    // Ignore the error.
                                }

                            }
                        }
                    }

                    // Reconnects the same client so onConnected, and with it the settings check,
                    // can run again.
                    override fun onConnectionSuspended(i: Int) {
                        googleApiClient?.connect()
                    }
                })
                .addOnConnectionFailedListener(object: GoogleApiClient.OnConnectionFailedListener {
                    override fun onConnectionFailed(connectionResult: ConnectionResult) {
                    }
                })
                .build()
            googleApiClient?.connect()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Timber.d("onActivityResult: OK")
                    requestLocation()
                }
                // Cancelling the settings dialog keeps the user on this screen with no fix
                // requested.
                Activity.RESULT_CANCELED -> {
                    Timber.d("onActivityResult: CANCEL")
                }
            }
        }
    }

    override fun onLocationPermissionGranted() {
    }

    override fun onLocationPermissionDenied() {

    }

    override fun onLocationProviderEnabled() {

    }

    override fun onLocationProviderDisabled() {
    }

    /**
     * A null location and a location with no geocoded state both fall through to the toast. The
     * early return skips the toast once a state has been submitted.
     */
    override fun onLocationReceived(location: Location?) {
        Timber.d(" latitude ${location} longitude ${location?.longitude}")
        location?.let {
            getState(it)?.let {
                model.submitLocation(it)
                startMainActivity()
                return
            }
        }
        Utils.showToast("Not able to get current location",this)
    }

    /**
     * Reverse-geocodes to at most one address and returns its adminArea, which can itself be null.
     * An IOException from the geocoder yields null, while other exceptions are not caught here.
     */
    private fun getState(location: Location): String? {
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addresses: List<Address>? =
                geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addresses != null && addresses.size > 0) {
                val address: Address = addresses[0]
                Timber.d("address $address")
                return address.adminArea
            }
        } catch (ignored: IOException) {
            Timber.d("Unable connect to Geocoder")
        }
        return null
    }


    /**
     * Below API 23 no runtime request is made and enableLoc runs directly. From 23 up, a missing
     * permission is requested and the flow resumes in onRequestPermissionsResult.
     */
    private fun setPermissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    permissionCode
                )
            }
            else enableLoc()
        } else {
            enableLoc()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Timber.e("onRequestPermissionsResult $permissionCode")
        // An interrupted request delivers empty arrays
        if (requestCode == permissionCode && grantResults.isNotEmpty() && permissions.isNotEmpty()) {
            Timber.e("grantResults[0] ${grantResults[0]}")
            if (permissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION
                && grantResults[0] == 0
            ) {
                enableLoc()
            } else if (isSavedPressed) {
                startMainActivity()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The Up button first shows a notice. Only its OK button continues to onBackPressed, so
     * dismissing the dialog otherwise keeps the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            AppDialog.builder(this, "You can enter your location in Settings at any time")
                .setPositiveButton("OK") { _, _  ->
                    onBackPressed()
                }.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back never plainly pops this screen; it goes through startMainActivity, which opens the
     * League tab when goToMain is set.
     */
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        startMainActivity()
    }

    /**
     * Every exit path from this screen ends here, so finish always runs, after opening the League
     * tab when goToMain is true.
     */
    private fun startMainActivity() {
        if(goToMain) {
            BaseTabBarActivity.openTab(TabBarItem.League ,this)
        }
        finish()
    }

    companion object{
        /**
         * Request code for the location permission, checked in onRequestPermissionsResult.
         */
        private const val permissionCode = 696

        /**
         * Starts this screen with goToMain, which controls whether leaving it opens the League
         * tab.
         */
        fun open(context: Context, goToMain: Boolean){
            val intent = Intent(context, EnterLocationActivity::class.java)
            intent.putExtra("goToMain", goToMain)
            context.startActivity(intent)
        }
    }
}
