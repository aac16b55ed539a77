/*
 * Saves the user's chosen location state in AppCache and sends it to the server as a user update,
 * in GlobalScope, so clearing the ViewModel does not cancel it.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvanix.api.ApiClient
import com.renvanix.api.request.UserUpdateRequest
import com.renvanix.persistence.AppCache
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class EnterLocationViewModel : ViewModel() {

	private var job : Job? = null
	fun getAllLocations() {
	}

	fun getCurrentLocation() {
	}

	fun submitLocation(location: String) {
		GlobalScope.launch {
			try {
				val req = UserUpdateRequest()
				req.put("user_location_state", location)
				AppCache.userLocationState = location
				ApiClient.updateUser(req)
			} catch (e : Throwable) {
				// The cache keeps the location even when the request throws.
				AppCache.userLocationState = location
				Timber.e(e)
			}
		}
	}

	val submitLivePoolObserver : MutableLiveData<Result<String>> by lazy {
		MutableLiveData<Result<String>>()
	}
}
