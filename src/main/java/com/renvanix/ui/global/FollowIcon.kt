/*
 * A follow or alarm toggle icon. initialize binds it to a Followable, reads the current state from
 * Session and draws one of four drawables into the child imageView. A tap either sends an
 * anonymous user to sign-in or asks Session to flip the state. The icon itself changes only when
 * updateFollowing is called or when a FollowingEvent for the same followable arrives over
 * EventBus, which it listens to only while attached to a window.
 */
package com.renvanix.ui.global

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView

import com.renvanix.R
import com.renvanix.events.FollowingEvent
import com.renvanix.model.Session
import com.renvanix.model.UserHandle
import com.renvanix.ui.auth.AuthActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowIcon : FrameLayout {
	var isFollowing = false

	private var useAlarm = false
	private var followable: Followable? = null
	private var location: String? = null

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		updateAttributes(attrs);
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		updateAttributes(attrs);
	}

	private fun updateAttributes(attrs: AttributeSet?) {
		var types: TypedArray? = null

		try {
			types = context.obtainStyledAttributes(attrs, R.styleable.FollowIcon)
			// Reads the first attribute of the FollowIcon styleable; the TypedArray is recycled in
			// finally even if reading throws.
			useAlarm = types.getBoolean(0, false)
		} finally {
			types?.recycle()
		}
	}

	/**
	 * Taps do nothing until this runs, since followable is null before it. It overwrites any
	 * useAlarm read from XML attributes with the argument.
	 */
	@JvmOverloads
	fun initialize(followable: Followable, useAlarm: Boolean = false, location: String? = null) {
		this.followable = followable
		this.useAlarm = useAlarm
		this.isFollowing = Session.isFollowing(followable)
		this.location = location
		// Anonymous users tapping a UserHandle are sent to the sign-in screen instead of
		// following; every other case toggles.
		this.setOnClickListener {
			if(Session.isAnonymous && followable is UserHandle)
				AuthActivity.openForAnonymous(context)
			else
				toggleFollowing()
		}
		this.updateImage()
	}

	/**
	 * Registration is tied to attachment so a detached icon receives no events, and
	 * onDetachedFromWindow unregisters before the base call.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		EventBus.getDefault().register(this)
	}

	override fun onDetachedFromWindow() {
		EventBus.getDefault().unregister(this)
		super.onDetachedFromWindow()
	}

	fun updateFollowing(following: Boolean) {
		isFollowing = following
		updateImage()
	}

	/**
	 * Picks one of four drawables. For example, following with alarm gives alarm_active, and not
	 * following without alarm gives follow_inactive. The !! throws if the layout has no imageView
	 * child.
	 */
	private fun updateImage() {
		var src: Int
		when {
			isFollowing -> {
				src = if (useAlarm) R.drawable.alarm_active else R.drawable.follow_active
			}
			else -> {
				src = if (useAlarm) R.drawable.alarm_inactive else R.drawable.follow_inactive
			}
		}

		findViewById<AppCompatImageView>(R.id.imageView)!!.setImageResource(src)
	}

	fun setStarImage() {
		findViewById<AppCompatImageView>(R.id.imageView)!!.setImageResource(R.drawable.ic_pick_icon)
	}

	private fun updateProgressSpinner(show: Boolean) {
		findViewById<ProgressBar>(R.id.progressView)!!.animation?.cancel()
		findViewById<AppCompatImageView>(R.id.imageView)!!.animation?.cancel()

		if (show) {
			findViewById<ProgressBar>(R.id.progressView)!!.alpha = 0f
			findViewById<ProgressBar>(R.id.progressView)!!.visibility = View.VISIBLE
			findViewById<ProgressBar>(R.id.progressView)!!.animate().alpha(1f).setDuration(500).withEndAction(null)
			findViewById<AppCompatImageView>(R.id.imageView)!!.animate().alpha(0f).setDuration(500).withEndAction(null)
		} else {
			findViewById<ProgressBar>(R.id.progressView)!!.animate().alpha(0f).setDuration(500).withEndAction({ findViewById<ProgressBar>(R.id.progressView)!!.visibility = View.GONE })
			findViewById<AppCompatImageView>(R.id.imageView)!!.animate().alpha(1f).setDuration(500).withEndAction(null)
		}
	}

	/**
	 * Delivered on the main thread, so view updates are allowed here. Events for other followables
	 * are ignored, and the state is reread from Session rather than taken from the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onFollowingEvent(event: FollowingEvent) {
		if (event.followable == this.followable) {
			this.followable = event.followable
			isFollowing = Session.isFollowing(event.followable);
			updateImage()
		}
	}

	/**
	 * Asks Session for the opposite of the current isFollowing, passing the stored location. Does
	 * nothing before initialize, and leaves isFollowing and the image unchanged.
	 */
	fun toggleFollowing() {
		followable?.let {
			Session.updateFollowing(it, !isFollowing, this.location)
		}
	}
}
