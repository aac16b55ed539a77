/*
 * Binds an EventBus subscriber's registration to a lifecycle it observes: it registers on the
 * event chosen by register and unregisters on the one chosen by unregister. Every callback
 * compares its own event to those settings and otherwise does nothing.
 */
package com.renvanix.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.greenrobot.eventbus.EventBus

/**
 * Only ON_CREATE, ON_START and ON_RESUME have a registering handler, and only ON_PAUSE, ON_STOP
 * and ON_DESTROY an unregistering one; any other value never acts.
 */
class EventBusLifecycle(private val subscriber: Any,
                        val register: Lifecycle.Event = Lifecycle.Event.ON_CREATE,
                        val unregister: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        if (register == Lifecycle.Event.ON_CREATE) EventBus.getDefault().register(subscriber)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        if (register == Lifecycle.Event.ON_START) EventBus.getDefault().register(subscriber)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        if (register == Lifecycle.Event.ON_RESUME) EventBus.getDefault().register(subscriber)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        if (unregister == Lifecycle.Event.ON_PAUSE) EventBus.getDefault().unregister(subscriber)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        if (unregister == Lifecycle.Event.ON_STOP) EventBus.getDefault().unregister(subscriber)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        if (unregister == Lifecycle.Event.ON_DESTROY) EventBus.getDefault().unregister(subscriber)
    }
}
