package com.renvanix.ui.social.pools

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import com.renvanix.R
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.ui.global.DotsLayout
import com.renvanix.ui.global.HorizontalPager
import com.renvanix.util.Utils
import timber.log.Timber

/**
 * Full-screen walkthrough of four help pages. Each page is a frame holding a base screenshot and,
 * on pages 1 and 3, an overlay image that fades in.
 */
class CompetitionHelpActivity : BaseActivity() {

	private val pager: HorizontalPager get() = findViewById(R.id.pagerView)!!

	/**
	 * Index of the current page, from 0 to maxPage. Both the arrows and the pager's swipe callback
	 * write to it.
	 */
	private var page: Int = 0
	private var maxPage: Int = 0

	/**
	 * Lets the first update() call skip the overlay animations, so no fade runs when the activity
	 * first opens.
	 */
	private var initialLoad = true
	private lateinit var screen2b: ImageView
	private lateinit var screen4b: ImageView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_competition_help)

		findViewById<AppCompatImageView>(R.id.closeButton)!!.setOnClickListener { onBackPressed() }
		findViewById<AppCompatImageView>(R.id.arrowLeft)!!.setOnClickListener { nextPage(-1) }
		findViewById<AppCompatImageView>(R.id.arrowRight)!!.setOnClickListener { nextPage(1) }

		findViewById<AppCompatTextView>(R.id.backButton)!!.setOnClickListener { onBackPressed() }

		pager.setAllChildViewsToPagerWidth()
		pager.setOnPageChangeListener(object : HorizontalPager.OnPageChangeListener {
			override fun onPageChanged(page: Int) {
				this@CompetitionHelpActivity.page = page
				update()
			}
		})
		// Decoding these full-size drawables can throw OutOfMemoryError. The catch closes the
		// screen instead of crashing.
		try {
			var frame = FrameLayout(this)
			frame.addView(getScreenImage(R.drawable.compnux_screen2a))
			pager.addPagerView(frame)

			frame = FrameLayout(this)
			frame.addView(getScreenImage(R.drawable.compnux_screen1a))
			screen2b = getScreenImage(R.drawable.compnux_screen1b)
			// Starts the overlay hidden, so its later fade to 1 reveals it over the base image.
			screen2b.animate().alpha(0f).setDuration(10).start()
			frame.addView(screen2b)
			pager.addPagerView(frame)

			frame = FrameLayout(this)
			frame.addView(getScreenImage(R.drawable.compnux_screen3a))
			pager.addPagerView(frame)

			frame = FrameLayout(this)
			frame.addView(getScreenImage(R.drawable.compnux_screen4a))

			screen4b = getScreenImage(R.drawable.compnux_screen4b)
			screen4b.animate().alpha(0f).setDuration(10).start()
			frame.addView(screen4b)
			pager.addPagerView(frame)

		}
		catch (e: OutOfMemoryError) {
			Timber.e("onViewCreated", e)
			// Closes the screen after a 400 ms delay rather than at once, and returns before
			// maxPage and the dots are set up.
			Utils.runOnUiThread(this, Runnable { onBackPressed() }, 400)
			return
		}

		// Taken from the pager's children rather than fixed at 3, so adding a frame above also
		// extends the dots and arrows. With four frames this gives 3.
		maxPage = pager.itemLayout.childCount - 1

		findViewById<DotsLayout>(R.id.dotsLayout)!!.setTotal(maxPage + 1)
		update()
	}

	private fun getScreenImage(drawableResource: Int): ImageView {
		val screen = ImageView(this)
		screen.setImageResource(drawableResource)
		val params = FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)
		params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
		screen.layoutParams = params
		return screen
	}

	/**
	 * dir is -1 or +1. The page is clamped to 0..maxPage, so pressing an arrow at either end
	 * scrolls nowhere.
	 */
	private fun nextPage(dir: Int) {
		page += dir
		if (page < 0) page = 0
		if (page > maxPage) page = maxPage
		pager.scrollToPosition(page)
		update()
	}

	/**
	 * Brings the arrows, text, dots, back button and overlays in line with page. It runs on every
	 * page change, whether by arrow or by swipe.
	 */
	private fun update() {
		findViewById<AppCompatImageView>(R.id.arrowLeft)!!.visibility = if (page == 0) View.GONE else View.VISIBLE
		findViewById<AppCompatImageView>(R.id.arrowRight)!!.visibility = if (page == maxPage) View.GONE else View.VISIBLE

		// text animations
		findViewById<AppCompatTextView>(R.id.titleView)!!.animate().alpha(0f).setDuration(150).setListener(object : Animator.AnimatorListener {
			override fun onAnimationCancel(animation: Animator) {}
			override fun onAnimationRepeat(animation: Animator) {}
			override fun onAnimationStart(animation: Animator) {}

			override fun onAnimationEnd(animation: Animator) {
				updateTitle()
			}
		}).start()
		findViewById<AppCompatTextView>(R.id.textView)!!.animate().alpha(0f).setDuration(150).setListener(object : Animator.AnimatorListener {
			override fun onAnimationCancel(animation: Animator) {}
			override fun onAnimationRepeat(animation: Animator) {}
			override fun onAnimationStart(animation: Animator) {}

			override fun onAnimationEnd(animation: Animator) {
				updateText()
			}
		}).start()

		// update dots
		findViewById<DotsLayout>(R.id.dotsLayout)!!.setSelected(page)

		// buttons
		findViewById<AppCompatTextView>(R.id.backButton)!!.visibility = if (page == maxPage) View.VISIBLE else View.GONE

		// The guard sits after the text and dots updates, so only the overlay animations are
		// skipped on first load.
		if (initialLoad) {
			initialLoad = false
			return
		}

		when (page) {
			0 -> {
				// Hides screen2b again when going back, so returning to page 1 replays the fade.
				screen2b.animate().alpha(0f).setDuration(10).start()
			}
			1 -> {
				// The 350 ms delay lets the pager scroll settle before the overlay appears.
				screen2b.animate().alpha(1f).setDuration(300).setStartDelay(350).start()
			}
			2 -> {
				// Hides both overlays, because page 2 can be reached from either page 1 or page 3.
				screen4b.animate().alpha(0f).setDuration(10).start()
				screen2b.animate().alpha(0f).setDuration(10).start()
			}
			3 -> {
				screen4b.animate().alpha(1f).setDuration(300).setStartDelay(350).start()
			}
		}
	}

	private fun updateTitle() {
		// Every index above 2 falls to the last title, so the title list must be extended together
		// with the frames.
		val resId = when (page) {
			0 -> R.string.help_whatarepools_lbl
			1 -> R.string.help_createapool_lbl
			2 -> R.string.help_customizepools_lbl
			else -> R.string.help_invitefriendstopools_lbl
		}

		findViewById<AppCompatTextView>(R.id.titleView)!!.setText(resId)
		// Clears the listener set in update(). Otherwise this fade-in's end would call
		// updateTitle() again and loop.
		findViewById<AppCompatTextView>(R.id.titleView)!!.animate().alpha(1f).setDuration(150).setListener(null).start()
	}

	private fun updateText() {
		val resId = when (page) {
			0 -> R.string.help_whatarepoolstext_lbl
			1 -> R.string.help_createapooltext_lbl
			2 -> R.string.help_customizepoolstext_lbl
			else -> R.string.help_invitefriendstopoolstext_lbl
		}

		findViewById<AppCompatTextView>(R.id.textView)!!.setText(resId)
		findViewById<AppCompatTextView>(R.id.textView)!!.animate().alpha(1f).setDuration(150).setListener(null).start()
	}

	/**
	 * Pairs with the slide-up animation in open(). Without the override, closing the screen would
	 * use the default transition.
	 */
	override fun finish() {
		super.finish()
		overridePendingTransition(0, R.anim.activity_slide_down)
	}

	companion object {

		/**
		 * Logs the screen view before launching the activity with a slide-up entry animation.
		 */
		fun open(context: Context) {
			Track.screen(Screen.PoolsHelp)
			val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_slide_up, 0)
			val intent = Intent(context, CompetitionHelpActivity::class.java)
			context.startActivity(intent, options.toBundle())
		}
	}
}
