/*
 * Shows a tracking icon for one user and toggles that user's tracking when tapped. Assigning user
 * asks TrackedUsersManager for the current status and redraws. A tap calls
 * TrackedUsersManager.updateTracking and flips the local flag rather than asking the manager
 * again, so the icon relies on that call toggling the status.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.renvanix.R
import com.renvanix.model.UserDetail
import com.renvanix.util.TrackedUsersManager

/**
 * The [AppCompatImageView] that serves for displaying an icon
 * which indicates the tracking status of a specific user
 */
class TrackIconView : AppCompatImageView {

    var user: UserDetail? = null
        set(value) {
            field = value
            // The id is passed even when value is null, leaving the null case to the manager.
            isTracking = TrackedUsersManager.isTracked(value?.id)
            updateView()
        }

    /**
     * Starts false and no image is set until user is first assigned.
     */
    private var isTracking = false

    //region Inits ///////////////////////////////////////////////////////////////////////////////////////////////////////

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    //endregion Inits ////////////////////////////////////////////////////////////////////////////////////////////////////

    //region Lifecycle ///////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Attached only in onFinishInflate, so an instance created in code has no tap handling;
        // with no user a tap does nothing.
        setOnClickListener {
            user?.let {
                TrackedUsersManager.updateTracking(it)
                isTracking = !isTracking
                updateView()
            }
        }
    }

    //endregion Lifecycle ////////////////////////////////////////////////////////////////////////////////////////////////

    //region View Updates ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun updateView() {
        setImageResource(if (isTracking) R.drawable.icon_track_high else R.drawable.icon_track)
    }

    //endregion View Updates /////////////////////////////////////////////////////////////////////////////////////////////
}
