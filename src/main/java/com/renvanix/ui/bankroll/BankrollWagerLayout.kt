/*
 * Builds the bankroll wager panel. It turns the star count from the embedded WagerLayout into a
 * dollar risk, which is stars times the unit bet capped by the bankroll, and a to-win amount
 * through multiplier, and it lets the user pick a unit value from the level's options. Changes to
 * multiplier or stars, unit taps, visibility changes and EventBus unit-bet events all lead into
 * update(). update() refreshes the info banner, clamps stars to maxStars and rewrites the risk and
 * win labels. onFinishInflate wires the views and must run before any update(), because update()
 * reads the inflated views.
 */
package com.renvanix.ui.bankroll

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.UserUpdateRequest
import com.renvanix.api.response.UnitBetOption
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.events.BankrollUnitBetEvent
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.bankrollFormatLong
import com.renvanix.extensions.thousandFormat
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanSize
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.model.bankroll.BankrollFeature
import com.renvanix.ui.global.WagerLayout
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.ui.global.overlays.OverlayPosition
import com.renvanix.ui.store.StoreActivity
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.Measure

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.layout_bankroll_wager.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class BankrollWagerLayout : LinearLayout, WagerLayout.WagerDelegate {
    interface BankrollWagerConfirmedListener {
        /**
         * The host gets the confirmed star count, the risk last computed by update() and the
         * temporary unit bet, which is null when the session's stored unit applies.
         */
        fun onBankrollWagerConfirmed(stars: Int, bankrollRisk: Int, tempUnitBet: Int? = null)
    }

    private val tag = "BankrollWagerLayout"

    /**
     * Payout factor applied to the risk. Each set re-runs update(), so a risk of 50 at 1.8 shows
     * 90 to win.
     */
    var multiplier: Float = 0f
        set(value) {
            field = value
            Timber.i("multiplier changed: $value")
            update()
        }
    /**
     * Starts at one star unless the bankroll is below the unit bet, then zero. The setter re-runs
     * update(), which may lower stars to maxStars and so set it once more.
     */
    var stars: Int = if (!bankrollBelowUnitBet) 1 else 0
        set(value) {
            field = value
            Timber.i("stars changed: $value")
            update()
        }
    var listener: BankrollWagerConfirmedListener? = null

    private var bankrollRisk: Int = 0
    /**
     * Unit bet for this wager only, overriding the session value. It is set by setBankRollLayout
     * or by a pick made while the bankroll is below the unit, and cleared by BankrollUnitBetEvent.
     */
    private var tempUnitBet: Int? = null

    private val maxStars: Int
        get() {
            // Five stars unless five units exceed the cap, then as many whole units as fit. For
            // example, a unit of 30 with a cap of 100 gives 150 > 100, so 100/30 = 3 stars.
            if (unitBet * 5 > maxBetAmount) {
                return (maxBetAmount.toFloat() / unitBet).toInt()
            }
            return 5
        }

    private val bankrollTotal: Int
        get() = Session.user.bankroll.total

    /**
     * Cap from the level: five of its largest allowed unit.
     */
    private val maxTotalBet: Int
        get() = Session.user.level.maxUnitBet * 5

    /**
     * The lower of the level cap and the current bankroll.
     */
    private val maxBetAmount: Int
        get() = min(maxTotalBet, bankrollTotal)

    private val minBetAmount: Int
        get() = Session.user.level.minUnitBet

    private val unitBet: Int
        get() = tempUnitBet ?: Session.user.bankroll.unitBet

    private val wagerAmount: Int
        get() = unitBet * stars

    private val canModifyUnits: Boolean
        get() {
            return Session.user.isBankrollFeatureUnlocked(BankrollFeature.ModifyUnits)
        }

    /**
     * Exposed to WagerLayout through WagerDelegate and drives the "Not enough bankroll" state.
     */
    override val notEnoughBankroll: Boolean
        get() = bankrollTotal < minBetAmount

    override val bankrollBelowUnitBet: Boolean
        get() = bankrollTotal < unitBet

    /**
     * Splits the bankroll into a star count and a per-star amount. A fifth of the bankroll is used
     * when that reaches the minimum unit; otherwise as many minimum units as fit are used.
     * Bankroll 500 with minimum 25 gives (5, 100); bankroll 100 gives 20 < 25, so (4, 100).
     */
    private val bankrollTempStars: Pair<Int, Int>
        get() {
            val stars = (bankrollTotal / 5f).toInt()
            if (stars >= minBetAmount) {
                return Pair(5, stars)
            }

            val maxStars = (bankrollTotal.toFloat() / minBetAmount).toInt()
            return Pair(maxStars, maxStars * minBetAmount)
        }

    /**
     * Keeps the persisted chooser count from rising more than once per instance.
     */
    private var countUpdated = false
    /**
     * Limits the automatic opening of the unit chooser to once per instance.
     */
    private var unitsAutoExpanded = false
    private val unitSelectorExpandedCount = 5

    /**
     * Unit amounts refilled each time the chooser expands. Tap index 0..4 on unitValue1..5 reads
     * from this list.
     */
    private var units: List<Int> = listOf()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The delegate is set before updateStateBasedOnBankroll so the wager widget can read this
        // view's bankroll flags.
        wagerLayout.delegate = this
        wagerLayout.updateStateBasedOnBankroll()
        wagerLayout.listener = object : WagerLayout.WagerListener {
            override fun onWagerChanged(wager: Int) {
                Timber.i("onWagerChanged: $wager")
                // Assigning stars runs update() through the setter.
                stars = wager
            }

            override fun onWagerConfirmed(wager: Int) {
                listener?.onBankrollWagerConfirmed(wager, bankrollRisk, tempUnitBet)
            }
        }

        bankrollAmount.text = "$" + bankrollTotal.bankrollFormat
        bankrollAmount.setDoubleClickListener(View.OnClickListener {
            Track.event(Event.BankrollStoreClick, mapOf(Property.propertyValue to "pick"))
            StoreActivity.open(context)
        })
        bankrollAdd.setDoubleClickListener(View.OnClickListener {
            Track.event(Event.BankrollStoreClick, mapOf(Property.propertyValue to "pick"))
            StoreActivity.open(context)
        })

        bankrollInfoLayout.setDoubleClickListener(View.OnClickListener {
            if (!unitsExpanded) {
                Track.event(Event.PickUnitsInfoClick)
                InfoActivity.open(context, InfoTab.Bankroll)
            }
        })

        buyMoreButton.setDoubleClickListener(View.OnClickListener {
            Track.event(Event.BankrollStoreClick, mapOf(Property.propertyValue to "pick"))
            StoreActivity.open(context)
        })

        // Each option view passes its index into units, which toggleUnits filled when the chooser
        // opened.
        unitValue1.setDoubleClickListener(View.OnClickListener {
            updateUnit(0)
        })
        unitValue2.setDoubleClickListener(View.OnClickListener {
            updateUnit(1)
        })
        unitValue3.setDoubleClickListener(View.OnClickListener {
            updateUnit(2)
        })
        unitValue4.setDoubleClickListener(View.OnClickListener {
            updateUnit(3)
        })
        unitValue5.setDoubleClickListener(View.OnClickListener {
            updateUnit(4)
        })

        updateUnitsLayout()
        // Registration is repeated in onAttachedToWindow because detaching unregisters; the
        // isRegistered check there keeps the view from being registered twice.
        EventBus.getDefault().register(this)
        Timber.d("unitBet $unitBet")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBankrollUnitBetEvent(event: BankrollUnitBetEvent) {
        // The stored unit changed, so the override is dropped and the figures are recomputed
        // against the session value.
        tempUnitBet = null
        update()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBankrollAmountChangeEvent(event: BankrollAmountChangedEvent) {
        // Only the label changes here; the risk stays as it is until the next update().
        bankrollAmount.text = "$" + bankrollTotal.bankrollFormat
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Runs on visibility changes of this view or any ancestor, so the figures are refreshed
        // whenever the panel is shown.
        update()
        if (visibility == View.VISIBLE && canModifyUnits) {
            if (!countUpdated) {
                Account.get.unitChooserExpandedCount += 1
                Account.save()
                countUpdated = true
            }

            // The overlay is shown only when the context is an AppCompatActivity; the offsets are
            // given in dp.
            if (CoachMarkMgr.show(CoachMark.ChooseStars)) {
                (context as? AppCompatActivity)?.let {
                    InfoOverlayView.showPointOverlay(CoachMark.ChooseStars, it, false, OverlayPosition(Measure.densityInt(68), Measure.densityInt(-110), false, true))
                }
            }
        }
    }

    private fun update() {
        updateUnitsLayout()
        wagerLayout.updateStateBasedOnBankroll()
        // Three exclusive states, checked in order. Below the level minimum hides the units row
        // and shows the buy button. Below the unit bet keeps the row so that a smaller unit can be
        // chosen. Otherwise the normal banner is shown.
        if (notEnoughBankroll) {
            Track.event(Event.InsufficientBankroll)
            infoIcon.setImageResource(R.drawable.icon_error)
            infoText.text = "Not enough bankroll"
            infoText.setTextColor(ContextCompat.getColor(context, R.color.red))
            bankrollUnitsLayout.visibility = View.GONE
            buyMoreButton.visibility = View.VISIBLE
        } else if (bankrollBelowUnitBet) {
            infoIcon.setImageResource(R.drawable.icon_error)
            infoText.text = "Unit value too high"
            infoText.setTextColor(ContextCompat.getColor(context, R.color.red))
            bankrollUnitsLayout.visibility = View.VISIBLE
            buyMoreButton.visibility = View.GONE
        } else {
            infoIcon.setImageResource(R.drawable.icon_info)
            infoText.text = "Bankroll Management"
            infoText.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
            bankrollUnitsLayout.visibility = View.VISIBLE
            buyMoreButton.visibility = View.GONE
        }

        val maxStars = maxStars
        wagerLayout.maxStars = maxStars
        // This assignment re-enters update() through the setter. The nested pass finds stars equal
        // to maxStars and does not recurse again.
        if (stars > maxStars) {
            stars = maxStars
        }
        // Three stars at a unit of 20 give 60; with a bankroll of 45 the risk is cut to 45.
        bankrollRisk = wagerAmount
        Timber.i("bankrollRisk $bankrollRisk, maxBetAmount $maxBetAmount, maxStars: $maxStars")
        if (bankrollRisk > Session.user.bankroll.total) {
            bankrollRisk = Session.user.bankroll.total
        }
        riskValue.text = "$" + bankrollRisk.bankrollFormat
        // Rounded to whole dollars: 45 at 1.5 is 67.5, which becomes 68.
        toWinValue.text = "$" + (bankrollRisk * multiplier).roundToInt().bankrollFormat

        bankrollAtRisk?.text = "At Risk: $${Session.user.bankroll.atRisk.bankrollFormatLong}"
    }

    /**
     * This runs on every update(). While the expanded count is at most unitSelectorExpandedCount
     * and the bankroll covers the minimum, it opens the chooser once for this instance.
     */
    private fun updateUnitsLayout() {
        bankrollUnitsLayout.isEnabled = canModifyUnits
        wagerIcon.setImageResource(if (canModifyUnits) R.drawable.wager_edit else R.drawable.wager_lock)
        unitValue.setTextColor(ContextCompat.getColor(context, if (canModifyUnits) R.color.text_wager_unit else R.color.light_grey))
        // While the chooser is open, the amount is left out because the options show it.
        unitValue.text = if (unitsExpanded) "\u2605=" else "\u2605 = $${unitBet}"

        if (canModifyUnits) {
            // These listeners are set again on every pass, and each set replaces the previous one.
            bankrollEdit.setOnClickListener(View.OnClickListener {
                toggleUnits()
            })
            unitValue.setOnClickListener(View.OnClickListener {
                if (!unitsExpanded) {
                    toggleUnits()
                }
            })

            // Auto-opening also needs the bankroll to cover the level minimum.
            if (!unitsAutoExpanded && !notEnoughBankroll && Account.get.unitChooserExpandedCount <= unitSelectorExpandedCount) {
                unitsAutoExpanded = true
                if (!unitsExpanded) {
                    toggleUnits()
                }
            }
        } else {
            // With editing locked, the edit button does nothing; the earlier unitValue listener is
            // not cleared here.
            bankrollEdit.setOnClickListener(null)
        }
    }

    /**
     * Saves the picked unit: into tempUnitBet when the bankroll is below the current unit,
     * otherwise into the session and to the server. It then closes the chooser, recomputes and
     * tracks the pick.
     */
    private fun updateUnit(idx: Int) {
        val belowUnitBet = bankrollBelowUnitBet
        if (belowUnitBet) {
            tempUnitBet = units[idx]
        } else {
            Session.user.bankroll.unitBet = units[idx]
        }

        // The condition uses the state captured at the moment of the tap, before the assignment
        // above.
        GlobalScope.launch(ApiScope.io) {
            if (!belowUnitBet) {
                ApiClient.updateUser(UserUpdateRequest(units[idx]))
            }
        }
        // Closing first writes the new unit into unitValue. update() then clamps stars to the
        // maxStars for the new unit.
        toggleUnits()
        update()
        Track.event(Event.PickUnitsChange, mapOf(Property.propertyValue to units[idx]))
    }

    private val unitsExpanded: Boolean
        get() {
            // The open state is read from the row's width, so it follows whatever toggleUnits last
            // set.
            return bankrollUnitsLayout.layoutParams.width == LayoutParams.MATCH_PARENT
        }

    private fun toggleUnits() {
        val params = bankrollUnitsLayout.layoutParams
        // Closing restores the banner and the unit label. Opening hides the banner and fills up to
        // five option views from the level.
        if (params.width == LayoutParams.MATCH_PARENT) {
            bankrollInfoLayout.animate().alpha(1f)
            unitValue.text = "\u2605 = $${unitBet}"
            params.width = LayoutParams.WRAP_CONTENT
            bankrollUnitsLayout.layoutParams = params
            bankrollUnitsExpanded.visibility = View.GONE
        } else {
            bankrollInfoLayout.animate().alpha(0f)
            unitValue.text = "\u2605="

            val unitOpts = Session.user.level.unitBetOptions
            // The list is refreshed here so that taps index the options just shown. Options past
            // the fifth get no view.
            units = unitOpts.map { it.unit }
            if (unitOpts.isNotEmpty()) {
                unitValue1.setUnitValue(null, unitOpts[0])
            } else {
                unitValue1.hideUnitValue(null)
            }

            if (unitOpts.count() > 1) {
                unitValue2.setUnitValue(unitBorder2, unitOpts[1])
            } else {
                unitValue2.hideUnitValue(unitBorder2)
            }

            if (unitOpts.count() > 2) {
                unitValue3.setUnitValue(unitBorder3, unitOpts[2])
            } else {
                unitValue3.hideUnitValue(unitBorder3)
            }

            if (unitOpts.count() > 3) {
                unitValue4.setUnitValue(unitBorder4, unitOpts[3])
            } else {
                unitValue4.hideUnitValue(unitBorder4)
            }

            if (unitOpts.count() > 4) {
                unitValue5.setUnitValue(unitBorder5, unitOpts[4])
            } else {
                unitValue5.hideUnitValue(unitBorder5)
            }

            params.width = LayoutParams.MATCH_PARENT
            bankrollUnitsLayout.layoutParams = params
            bankrollUnitsExpanded.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the override without calling update(), so the figures change only at the next
     * update().
     */
    fun setBankRollLayout(isVisible: Boolean, unitBet: Int) {
        tempUnitBet = unitBet
        Timber.d("unitBet $unitBet")
        bankrollLayout.visibility = if (!isVisible) View.GONE else View.VISIBLE
    }

    private fun TextView.setUnitValue(border: View?, opt: UnitBetOption) {
        val unitValue = "$" + opt.unit.thousandFormat

        if (opt.text.isNullOrBlank()) {
            text = unitValue
        } else {
            // span subtitle
            val ss = SpannableString("$unitValue\n${opt.text}")
            // The span starts right after the newline, so only the subtitle is drawn at half size.
            ss.spanSize(0.5F, ss.length - opt.text.length)
            text = ss
        }

        // Highlights the option equal to the unit in effect, including a temporary one.
        isSelected = opt.unit == unitBet
        visibility = View.VISIBLE
        border?.visibility = View.VISIBLE
    }

    private fun TextView.hideUnitValue(border: View?) {
        visibility = View.GONE
        border?.visibility = View.GONE
    }
}
