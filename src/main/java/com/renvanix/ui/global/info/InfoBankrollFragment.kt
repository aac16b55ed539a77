/*
 * Lets the user view and change their bankroll unit bet, shown in an edit field as a
 * dollar-prefixed number, once the ModifyUnits feature is unlocked. The plus and minus buttons
 * step and clamp the value through updateUnit. Typed text is re-prefixed, then checked against the
 * level's min and max by a 1200 ms Timer that calls checkInputError. Nothing is saved while
 * editing: onStop commits an in-range value to the session, posts an event and sends it to the
 * server, with inputFromButton and unitBetUpdated carrying state between these paths.
 */
package com.renvanix.ui.global.info

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.UserUpdateRequest
import com.renvanix.events.BankrollUnitBetEvent
import com.renvanix.model.Session
import com.renvanix.model.bankroll.BankrollFeature
import com.renvanix.ui.global.BaseFragment
import com.renvanix.util.Util
import com.renvanix.util.Utils

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class InfoBankrollFragment : BaseFragment() {
    override fun getLayoutResourceId() = R.layout.fragment_info_bankroll

    /**
     * Set just before updateUnit writes the field, so the text watcher skips that one change
     * instead of re-prefixing it or scheduling a check.
     */
    var inputFromButton = false
    /**
     * Marks that the user changed the value; onStop saves only when this is true.
     */
    var unitBetUpdated = false


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeInfo()
    }

    private fun initializeInfo(){
        updateStars()


        // The resource text receives five times the level's max unit bet, so a max of 20 gives
        // "100".
        requireView().findViewById<AppCompatTextView>(R.id.infoText)!!.text =
                Util.string(R.string.br_info_text, (Session.user.level.maxUnitBet * 5).toString())

        // Puts the cursor after the text that updateStars just set; the watcher is not attached
        // yet, so that setText triggers no check.
        requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setSelection(requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!
                .text?.length ?: 0)
        val starText = SpannableString("Enter ★ Value")
        requireView().findViewById<AppCompatTextView>(R.id.starValueText)!!.text = starText

        if (Session.user.isBankrollFeatureUnlocked(BankrollFeature.ModifyUnits)) {
            requireView().findViewById<LinearLayout>(R.id.unitBetLayout)!!.alpha = 1F
            requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.isEnabled = true

            requireView().findViewById<AppCompatTextView>(R.id.buttonMore)!!.setOnClickListener {
                updateUnit(1)
            }

            requireView().findViewById<AppCompatTextView>(R.id.buttonLess)!!.setOnClickListener {
                updateUnit(-1)
            }


            requireView().findViewById<AppCompatTextView>(R.id.infoBetText)!!.text =
                "For Your Level:\n" +
                        "Min ★ Value is $${Session.user.level.minUnitBet}" + "\n" +
                        "Max ★ Value is $${Session.user.level.maxUnitBet}"


            requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (inputFromButton) {
                        inputFromButton = false
                        return
                    }

                    // Typed text without a leading dollar sign is rewritten with one; that setText
                    // fires this watcher again, which then takes the else branch.
                    if (editable.toString().isNotEmpty() && editable.toString().indexOf("$", 0) != 0) {
                        requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setText("$${getInput()}")
                    } else {
                        // Validate the typed value once the user stops typing
                        timer?.cancel()
                        // Replacing the Timer drops any pending check, so only the last edit
                        // within 1200 ms gets validated; empty text also lands here.
                        timer = Timer()
                        timer?.schedule(object : TimerTask() {
                            override fun run() {
                                checkInputError()
                            }
                        }, 1200)
                        unitBetUpdated = true
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

        } else {
            requireView().findViewById<LinearLayout>(R.id.unitBetLayout)!!.alpha = 0.4F
            requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.isEnabled = false

            val featureLevel = Session.featureFor(BankrollFeature.ModifyUnits)?.level ?: -1
            requireView().findViewById<AppCompatTextView>(R.id.infoBetText)!!.text = if(featureLevel == -1) "" else "Unlocks at Level $featureLevel"

        }
    }

    var timer: Timer? = null

    private fun updateUnit(interval: Int) {
        unitBetUpdated = true
        // With empty or non-numeric text the start value keeps the step from going past the
        // minimum: +1 gives min-1+1 = min, and -1 gives min-1-1 = min-2, which the clamp raises to
        // min.
        var input = if (interval < 0) getInput().toIntOrNull() ?: (Session.user.level.minUnitBet + interval)
        else getInput().toIntOrNull() ?: (Session.user.level.minUnitBet - interval)
        input += interval

        // With max 20, text "$20" and +1, the step gives 21, which is set back to 20.
        if (input > Session.user.level.maxUnitBet) {
            input = Session.user.level.maxUnitBet
        } else if (input < Session.user.level.minUnitBet) {
            input = Session.user.level.minUnitBet
        }

        inputFromButton = true
        requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setText("$$input")
        requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setSelection(requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!
                .text?.length ?: 0)
    }

    fun checkInputError(){
        // The Timer runs this on its own background thread, so the field is touched only inside
        // the runnable given to Utils.runOnUiThread; the null check covers a check that fires
        // after the view is gone, where requireView would throw.
        Utils.runOnUiThread(activity, Runnable {
            if (view == null) return@Runnable
            if (getInput().toIntOrNull() != null) {
                // Out-of-range numbers snap to the nearest bound; that setText fires the watcher
                // again and schedules one more check, which then finds the value in range.
                // Non-numeric text is left as is.
                if (getInput().toInt() < Session.user.level.minUnitBet) {
                    requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setText("$${Session.user.level.minUnitBet}")
                    requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setSelection(requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!
                            .text?.length ?: 0)
                } else if (getInput().toInt() > Session.user.level.maxUnitBet) {
                    requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setText("$${Session.user.level.maxUnitBet}")
                    requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setSelection(requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!
                            .text?.length ?: 0)
                }
            }
        })
    }

    private fun updateStars() {
        requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.setText("$${Session.user.bankroll.unitBet}")
    }

    override fun onDestroyView() {
        // Stops a pending check so it cannot fire for this view after it is destroyed.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }



    override fun onStop() {
        if (unitBetUpdated) {
            // Values that are not numbers or fall outside the level's range are dropped without
            // saving.
            val input = getInput().toIntOrNull()
            if (input != null && input >= Session.user.level.minUnitBet &&
                input <= Session.user.level.maxUnitBet) {
                Session.user.bankroll.unitBet = input
                EventBus.getDefault().post(BankrollUnitBetEvent())
                // Runs in GlobalScope, so the server update is not cancelled along with the
                // fragment.
                GlobalScope.launch(ApiScope.io) {
                    ApiClient.updateUser(UserUpdateRequest(unitBet = input))
                }
                Track.event(Event.PickUnitsChange, mapOf(Property.propertyValue to input))
            }
        }
        super.onStop()
    }

    fun getInput(): String {
        // Strips every dollar sign, so "$25" gives "25", which callers then parse with
        // toIntOrNull.
        return requireView().findViewById<AppCompatEditText>(R.id.unitBetInput)!!.text.toString().replace("$", "")
    }
}
