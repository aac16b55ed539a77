/*
 * Submits a pool and tier on the IO dispatcher and posts Unit to the observer whether the request
 * succeeds or throws, so observers learn only that it finished.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvanix.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class LivePoolViewModel : ViewModel() {

    private var job: Job? = null
    val submitLivePoolObserver: MutableLiveData<Unit> by lazy { MutableLiveData(Unit) }

    fun submitLivePool(poolId: Int, tier: Int) {
        // Cancels any earlier submission still running, so only the latest one posts.
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            kotlin.runCatching {
                ApiClient.submitLivePool(poolId, tier)
                submitLivePoolObserver.postValue(Unit)
            }.onFailure {
                Timber.e(it)
                submitLivePoolObserver.postValue(Unit)
            }
        }
    }

}
