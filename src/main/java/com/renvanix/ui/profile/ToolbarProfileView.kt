/*
 * A toolbar view that shows the session user's picture, a row of up to seven colored segments, and
 * a level label over a fill bar. onFinishInflate fills these from Session.user and makes a tap
 * open the profile. It then either animates a pending level change stored on Account or draws the
 * current level, and registers on EventBus. Each BankrollLevelEvent repeats that check, and the
 * view unregisters when detached. Because animateLevelProgress clears and saves the stored delta,
 * each delta is animated once.
 */
package com.renvanix.ui.profile

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.animation.ValueAnimator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.events.BankrollLevelEvent
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.model.bankroll.LevelDelta
import com.renvanix.util.Measure
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.math.max

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class ToolbarProfileView : FrameLayout {
  /**
   * Full width of the level fill; progress is scaled by it and passed through Measure.densityInt
   * before being set as the layout width.
   */
  private val fillWidth = 76.0f

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  @SuppressLint("SetTextI18n")
  override fun onFinishInflate() {
    super.onFinishInflate()

    Session.user.picture?.let {
      Picasso.get()
          .load(it)
          .placeholder(R.drawable.user_profile_default)
          .into(findViewById<CircleImageView>(R.id.toolbarProfileImage)!!)
    }

    // Set segment colors
    val segment = Session.user.segment
    // Segments are colored cumulatively, so segment 3 colors views 1, 2 and 3. A value of 0 or
    // less gives an empty range and colors nothing, and values above 7 still color only the seven
    // views.
    for (i in 1..segment) {
      when (i) {
        1 -> findViewById<View>(R.id.segment1)!!.setBackgroundColor(ContextCompat.getColor(context, R.color.segment_1))
        2 -> findViewById<View>(R.id.segment2)!!.setBackgroundColor(ContextCompat.getColor(context, R.color.segment_2))
        3 -> findViewById<View>(R.id.segment3)!!.setBackgroundColor(ContextCompat.getColor(context, R.color.segment_3))
        4 -> findViewById<View>(R.id.segment4)!!.setBackgroundColor(ContextCompat.getColor(context, R.color.segment_4))
        5 -> findViewById<View>(R.id.segment5)!!.setBackgroundColor(ContextCompat.getColor(context, R.color.segment_5))
        6 -> findViewById<View>(R.id.segment6)!!.setBackgroundColor(ContextCompat.getColor(context, R.color.segment_6))
        // The last segment takes a drawable rather than a flat color.
        7 -> findViewById<View>(R.id.segment7)!!.setBackgroundResource(R.drawable.background_last_segment)
      }
    }

    // Handle click
    findViewById<FrameLayout>(R.id.toolbarProfileLayout)!!.setOnClickListener {
      // Session.user is read when the tap happens, not when the view is inflated.
      ProfileActivity.open(context, Session.user)
    }

    // Runs after the views above are set up; it picks either the animation or the static level
    // display.
    checkShowLevelAnimation()

    // EventBus.
    EventBus.getDefault()
        .register(this)
  }

  /**
   * Pairs with the register call in onFinishInflate, so a detached view stops receiving bus
   * events.
   */
  override fun onDetachedFromWindow() {
    EventBus.getDefault()
        .unregister(this)

    super.onDetachedFromWindow()
  }

  /**
   * Drops the listener set in onFinishInflate, so tapping the profile area does nothing
   * afterwards.
   */
  fun removeClick() {
    findViewById<FrameLayout>(R.id.toolbarProfileLayout)!!.setOnClickListener(null)
  }

  private fun updateLevel() {
    Timber.d("updateLevel " + Session.user.level.levelProgressDisplay)

    // The width below is levelProgressDisplay times fillWidth, so 0.5 gives 38 before density
    // conversion.
    findViewById<AppCompatTextView>(R.id.levelText)!!.text = "Level " + Session.user.level.levelDisplay

    (findViewById<FrameLayout>(R.id.levelFill)!!.layoutParams).width = Measure.densityInt(Session.user.level.levelProgressDisplay * fillWidth)
  }

  // EventBus.
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onBankrollLevelEvent(event: BankrollLevelEvent) {
    // Runs on the main thread, so the view changes made by the check are allowed here.
    checkShowLevelAnimation()
  }

  fun checkShowLevelAnimation() {
    // A non-null delta is a change not yet shown; animateLevelProgress uses it up.
    val levelDelta = Account.get.levelDelta
    if (levelDelta != null) {
      animateLevelProgress(levelDelta)
    } else {
      updateLevel()
    }
  }

  /**
   * Handles a level-up (level > 0) or a progress-only gain. When neither is positive, no animation
   * runs and the delta is only cleared.
   */
  private fun animateLevelProgress(levelDelta: LevelDelta) {
    if (levelDelta.level > 0) {
      // After a 1200 ms delay, the label grows to 1.2x, switches to the new level number at full
      // size, then shrinks back.
      findViewById<AppCompatTextView>(R.id.levelText)!!.animate().setStartDelay(1200)
          .scaleX(1.2f)
          .scaleY(1.2f)
          .withEndAction {
            findViewById<AppCompatTextView>(R.id.levelText)!!.setText("Level " + Session.user.level.level)

            findViewById<AppCompatTextView>(R.id.levelText)!!.animate().scaleX(1.0f).scaleY(1.0f).withEndAction(null)
          }

      // Fill in the last bit of the old level.
      val fromProgress = max(100.0f - levelDelta.progress * 100.0f, 0.0f)
      (findViewById<FrameLayout>(R.id.levelFill)!!.layoutParams).width = Measure.densityInt(fillWidth * fromProgress / 100.0f)

      // Animate the progress from the old value to 100.
      val animator = ValueAnimator.ofFloat(fromProgress, 100.0f)
      animator.duration = 1000
      animator.startDelay = 500
      animator.interpolator = AccelerateDecelerateInterpolator()
      animator.addUpdateListener { valueAnimator ->
        val param = findViewById<FrameLayout>(R.id.levelFill)!!.layoutParams
        param.width = Measure.densityInt((valueAnimator.animatedValue as Float) * fillWidth / 100.0f)

        // Reassigning layoutParams makes the view lay out again; changing the width field alone
        // would not.
        findViewById<FrameLayout>(R.id.levelFill)!!.layoutParams = param

        if ((valueAnimator.animatedValue as Float) == 100.0f) {
          param.width = Measure.densityInt(0)
        }
      }
      animator.start()
    } else if (levelDelta.progress > 0) {
      findViewById<AppCompatTextView>(R.id.levelText)!!.text = "Level " + Session.user.level.level

      // Fill in old.
      val fromProgress = max(Session.user.level.progress - levelDelta.progress, 0.0f)
      (findViewById<FrameLayout>(R.id.levelFill)!!.layoutParams).width = Measure.densityInt(fillWidth * fromProgress)

      // Animate the progress from old to new.
      val animator = ValueAnimator.ofFloat(fromProgress, Session.user.level.progress)
      animator.duration = 1000
      animator.startDelay = 500
      animator.interpolator = AccelerateDecelerateInterpolator()
      animator.addUpdateListener { valueAnimator ->
        val param = findViewById<FrameLayout>(R.id.levelFill)!!.layoutParams
        param.width = Measure.densityInt((valueAnimator.animatedValue as Float) * fillWidth)

        findViewById<FrameLayout>(R.id.levelFill)!!.layoutParams = param
      }
      animator.start()
    }

    // Once saved as null, later checks fall back to updateLevel until a new delta is stored.
    Account.get.levelDelta = null
    Account.save()
  }
}
