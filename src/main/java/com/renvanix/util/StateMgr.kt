/*
 * Stores filter states as JSON strings in AppCache, keyed by their class, and rebuilds them when
 * they are read. Each getter deserializes a new object through load and falls back to a
 * default-constructed state when nothing is cached. Changes to a returned object therefore persist
 * only once it is passed to save.
 */
package com.renvanix.util

import com.renvanix.persistence.AppCache
import com.renvanix.persistence.CorrelatedPicksFilterState
import com.renvanix.persistence.GamePickFilterState
import com.renvanix.persistence.ProfileFilterState
import com.renvanix.serialization.Serializer

import kotlin.jvm.JvmStatic

import timber.log.Timber

object StateMgr
{
    // The cache is read and parsed again on every access and nothing is memoized, so two reads
    // give two separate objects.
    val gamePickFilterState : GamePickFilterState
        get()
        {
            val state: GamePickFilterState? = load(GamePickFilterState::class.java)
            if (state != null)
            {
                return state
            }

            return GamePickFilterState()
        }

    val profileFilterState : ProfileFilterState
        get()
        {
            val state: ProfileFilterState? = load(ProfileFilterState::class.java)
            if (state != null)
            {
                return state
            }

            return ProfileFilterState()
        }

    val correlatedPicksFilterState : CorrelatedPicksFilterState
        get()
        {
            val state: CorrelatedPicksFilterState? = load(CorrelatedPicksFilterState::class.java)
            if (state != null)
            {
                return state
            }

            return CorrelatedPicksFilterState()
        }

    // The class serves both as the cache key and as the JSON target type. Returns null when the
    // cache holds no string for that class.
    private fun <T> load(cls: Class<T>) : T?
    {
        val s: String? = AppCache.state(cls)
        if (s != null)
        {
            Timber.d("loaded $s")
            return Serializer.fromJson(s, cls)
        }

        return null
    }

    @JvmStatic
    fun save(state: StoredState)
    {
        // javaClass is the runtime class, so a state saved here is found again when load is called
        // with that same concrete class.
        AppCache.saveState(state.javaClass, Serializer.toJson(state))
    }
}
