/*
 * A coroutine scope that runs work on ApiScope.io under one job, and cancels that job when the
 * observed lifecycle reaches ON_DESTROY.
 */
package com.renvanix.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.renvanix.api.ApiScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ApiLifecycleScope : CoroutineScope, LifecycleObserver {
    private var job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = job + ApiScope.io

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Cancelling the job cancels every coroutine launched in this scope. The job is never
        // replaced, so any later launch starts out cancelled.
        job.cancel()
    }
}
