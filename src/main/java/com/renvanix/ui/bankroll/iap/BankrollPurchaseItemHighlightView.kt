/*
 * Fills a highlighted store card in one of four modes: a paid purchase item, a free bankroll drip,
 * a reward-video offer, or an earn-bankroll offer. The free-drip and video modes start a
 * one-second timer whose background thread reads the session's next-available time and posts text
 * and button state back to the UI thread. Each of those two modes cancels the previous timer
 * before starting its own, and detaching from the window stops it.
 */
package com.renvanix.ui.bankroll.iap

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.decimal0
import com.renvanix.extensions.showOnlyDollarsIfNoCents
import com.renvanix.extensions.toDaysHoursMinutesSeconds
import com.renvanix.model.Session
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.model.bankroll.expiresDisplay
import com.renvanix.util.Utils

import java.util.Timer

import org.joda.time.DateTime
import org.joda.time.Seconds

import timber.log.Timber

/**
 * Every update method looks up child views by id with !!, so the inflated layout must contain
 * cornerIcon, cornerText, coinsView, buttonView, expiresView and descriptionView or the call
 * throws.
 */
class BankrollPurchaseItemHighlightView : FrameLayout {

	/**
	 * Bankroll amount text set by each mode: the item's granted amount with no decimals in update,
	 * the session's drip display in the three free modes.
	 */
	var animateText = ""
	/**
	 * True when the free drip can be collected; written by the mode methods and, once per second,
	 * by updateDripTime, so it can change while the card is showing.
	 */
	var freeCollection = false

	constructor (context: Context): super(context)
	constructor (context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

	fun update(item: PurchaseItem) {
		animateText = item.grantedBankroll?.decimal0 ?: ""

		findViewById<AppCompatImageView>(R.id.cornerIcon)!!.setImageResource(R.drawable.icon_store_corner_sale)

		findViewById<AppCompatTextView>(R.id.cornerText)!!.text = ""

		// Title wins over the granted amount; with neither the card shows an empty string.
		findViewById<AppCompatTextView>(R.id.coinsView)!!.text = item.title ?: item.grantedBankroll?.decimal0 ?: ""

		// Shows "???" until the item has store SKU details with a price.
		findViewById<AppCompatTextView>(R.id.buttonView)!!.text = item.skuDetails?.price?.showOnlyDollarsIfNoCents ?: "???"

		// An item without an expiry clears any text a previous mode left here.
		findViewById<AppCompatTextView>(R.id.expiresView)!!.text = if (item.expires != null) "Expires: " + item.expiresDisplay else ""

		findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = item.description
	}

	fun updateFree() {
		animateText = Session.user.bankroll.dripDisplay

		findViewById<AppCompatImageView>(R.id.cornerIcon)!!.setImageResource(R.drawable.ic_free_bet)

		findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "FREE"

		findViewById<AppCompatTextView>(R.id.cornerText)!!.text = "FREE"

		findViewById<AppCompatTextView>(R.id.coinsView)!!.text = "${Session.user.bankroll.dripDisplay} Bankroll"

		findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = "Free Bankroll Bonus"

		// Initial enabled state only; the countdown ticks overwrite it.
		findViewById<AppCompatTextView>(R.id.buttonView)!!.isEnabled = Session.user.bankroll.dripAvailable
		freeCollection = Session.user.bankroll.dripAvailable
		// Stops any earlier countdown so two timers never write to the same views.
		timer?.cancel()
		// refresh the countdown once per second
		timer = kotlin.concurrent.timer("drip", false, initialDelay=0, period=1000, action = {
			updateDripTime()
		})
	}

	fun updateTapJoy() {
		animateText = Session.user.bankroll.dripDisplay

		findViewById<AppCompatImageView>(R.id.cornerIcon)!!.setImageResource(R.drawable.ic_free_bet)

		findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "FREE"

		findViewById<AppCompatTextView>(R.id.cornerText)!!.text = "FREE"

		findViewById<AppCompatTextView>(R.id.coinsView)!!.text = "${Session.user.bankroll.dripDisplay} Bankroll"

		findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = "Earn up to $50k Bankroll"

		// Unlike updateFree, no timer is started or cancelled and the button's enabled state is
		// left as it was, so the expiry line keeps the fixed text below.
		freeCollection = Session.user.bankroll.dripAvailable

		findViewById<AppCompatTextView>(R.id.expiresView)!!.text = "Collect Now"
	}

	/**
	 * True when a reward video can be watched; set by updateAdMobTime on each tick.
	 */
	var adsCollection = false

	fun updateAdMob() {
		animateText = Session.user.bankroll.dripDisplay

		findViewById<AppCompatImageView>(R.id.cornerIcon)!!.setImageResource(R.drawable.ic_video_icon)

		findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "FREE"

		findViewById<AppCompatTextView>(R.id.coinsView)!!.text = "${Session.user.bankroll.adsDisplay} Bankroll"

		Timber.d("maxAds:  " + Session.user.bankroll.drip.maxAds)

		findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = "Watch Video for Bankroll"

		// Enabled up front; the first tick, which runs with no delay, disables it again if the
		// next video time is still ahead.
		findViewById<AppCompatTextView>(R.id.buttonView)!!.isEnabled = true
		freeCollection = Session.user.bankroll.dripAvailable
		timer?.cancel()
		// refresh the countdown once per second
		timer = kotlin.concurrent.timer("ads", false, initialDelay=0, period=1000, action = {
			updateAdMobTime()
		})
	}

	/**
	 * Cancelling here ends the timer's ticks once the view leaves the window, so it stops posting
	 * updates for a detached view.
	 */
	override fun onDetachedFromWindow() {
		timer?.cancel()
		super.onDetachedFromWindow()
	}

	/**
	 * Shared by updateFree and updateAdMob; holds the one countdown currently running for this
	 * view.
	 */
	private var timer: Timer? = null


	/**
	 * Runs on the timer's thread; view work is posted to the UI thread. Example: a nextAdsTime 90
	 * seconds after now gives seconds = 90, so the button is disabled and the text reads "Watch in
	 * " plus 90 formatted by toDaysHoursMinutesSeconds; at 0 or any past time it switches to
	 * "Watch Now".
	 */
	private fun updateAdMobTime() {
		val nextAds = Session.user.bankroll.drip.nextAdsTime
		if (nextAds != null) {
			Utils.runOnUiThread(context as? Activity?) {
				val now = DateTime.now()
				val seconds = Seconds.secondsBetween(now, nextAds).seconds.toLong()

				val available = seconds <= 0

				findViewById<AppCompatTextView>(R.id.expiresView)!!.text = if (available) "Watch Now" else "Watch in ${seconds.toDaysHoursMinutesSeconds}"

				adsCollection = available
				findViewById<AppCompatTextView>(R.id.buttonView)!!.isEnabled = available
				findViewById<AppCompatTextView>(R.id.expiresView)!!.visibility =  View.VISIBLE
			}
		} else {
			// With no next time known the video counts as available; the flag is set on the timer
			// thread and the button's enabled state is not touched here.
			adsCollection = true
			Utils.runOnUiThread(context as? Activity?) {
				findViewById<AppCompatTextView>(R.id.expiresView)!!.text = "Watch Now"
				findViewById<AppCompatTextView>(R.id.expiresView)!!.visibility =  View.VISIBLE
			}
		}
	}

	private fun updateDripTime() {
		val nextDrip = Session.user.bankroll.drip.nextDripTime
		if (nextDrip != null) {
			Utils.runOnUiThread(context as? Activity?) {
				val now = DateTime.now()
				val seconds = Seconds.secondsBetween(now, nextDrip).seconds.toLong()

				// The session's dripAvailable flag makes the drip collectable even while
				// nextDripTime still lies ahead.
				val available = Session.user.bankroll.dripAvailable || seconds <= 0

				findViewById<AppCompatTextView>(R.id.expiresView)!!.text = if (available) "Collect Now" else "Collect in ${seconds.toDaysHoursMinutesSeconds}"

				freeCollection = available
				findViewById<AppCompatTextView>(R.id.buttonView)!!.isEnabled = available
				findViewById<AppCompatTextView>(R.id.expiresView)!!.visibility =  View.VISIBLE
			}
		} else {
			// As with videos, a missing next time means the drip can be collected now.
			freeCollection = true
			Utils.runOnUiThread(context as? Activity?) {
				findViewById<AppCompatTextView>(R.id.expiresView)!!.text = "Collect Now"
				findViewById<AppCompatTextView>(R.id.expiresView)!!.visibility =  View.VISIBLE
			}
		}
	}

}
