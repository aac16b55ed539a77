/*
 * Shows a modal telling the user they lack the bankroll for a wager, in one of two variants picked
 * by the caller through open(). open() stores the Type name and an optional message as Intent
 * extras, and onCreate reads them back to set the title, header and two or three buttons. Each
 * button either opens the store or posts ClosePickActivityEvent or BankrollTempBetUnitEvent on the
 * default EventBus, and then finishes. The fade-in from open() pairs with the fade-out in
 * finish().
 */
package com.renvanix.ui.bankroll

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityOptionsCompat

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.events.BankrollTempBetUnitEvent
import com.renvanix.events.ClosePickActivityEvent
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.ui.store.StoreActivity

import kotlinx.android.synthetic.main.activity_bankroll_pick_modal.*

import org.greenrobot.eventbus.EventBus

class BankrollPickModalActivity : BaseActivity() {
    /**
     * Constants travel as their name strings in the ModalType extra, and onCreate matches them
     * with .name.
     */
    enum class Type { NotEnoughBankroll, BelowBetUnit }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankroll_pick_modal)

        // An absent or unknown extra matches neither branch, so the layout keeps its own texts and
        // no button gets a click listener.
        when (intent.getStringExtra(Keys.ModalType)) {
            Type.NotEnoughBankroll.name -> {
                Track.event(Event.InsufficientBankroll)
                titleView.text = "Not Enough Bankroll"
                headerView.text = "You don't have enough bankroll to make this wager."
                button1.text = "Get More Bankroll"
                button2.text = "Cancel Wager"

                // Both variants also log Event.InsufficientBankroll when the modal is created, so
                // analytics count each display whichever variant is shown.
                button1.setDoubleClickListener(View.OnClickListener {
                    StoreActivity.open(this)
                    finish()
                })

                button2.setDoubleClickListener(View.OnClickListener {
                    // The modal only posts the event; closing the pick screen is left to whatever
                    // subscribes to it.
                    EventBus.getDefault().post(ClosePickActivityEvent())
                    finish()
                })
            }
            Type.BelowBetUnit.name -> {
                // The middle button's label comes from the message passed to open(), so callers
                // using this variant are expected to supply one.
                val msg = intent.getStringExtra(Keys.ModalMsg)
                Track.event(Event.InsufficientBankroll)
                titleView.text = "Not Enough Bankroll"
                headerView.text = "You don't have enough bankroll to make this wager."
                button1.text = "Get More Bankroll"
                button2.text = msg
                button3.text = "Cancel Wager"
                // Only this branch makes the third button visible, and it takes over the cancel
                // action that button2 has in the other variant.
                button3.visibility = View.VISIBLE

                button1.setDoubleClickListener(View.OnClickListener {
                    finish()
                    StoreActivity.open(this)
                })

                button2.setDoubleClickListener(View.OnClickListener {
                    finish()
                    // What a temporary bet unit means is decided by subscribers to this event, not
                    // here.
                    EventBus.getDefault().post(BankrollTempBetUnitEvent())
                })

                button3.setDoubleClickListener(View.OnClickListener {
                    finish()
                    EventBus.getDefault().post(ClosePickActivityEvent())
                })
            }
        }
    }

    /**
     * Every exit path, including each button, goes through here, so the modal always leaves with a
     * fade-out and no enter animation for the screen beneath.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_fade_out)
    }

    companion object {
        private object Keys {
            const val ModalType = "modal_type"
            const val ModalMsg = "modal_msg"
        }

        fun open(context: Context, type: Type, message: String? = null) {
            val activityOptions = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_fade_in, 0)
            val intent = Intent(context, BankrollPickModalActivity::class.java)
            intent.putExtra(Keys.ModalType, type.name)
            // The message extra is written only when given, so NotEnoughBankroll callers can omit
            // it.
            if (message != null) intent.putExtra(Keys.ModalMsg, message)
            context.startActivity(intent, activityOptions.toBundle())
        }
    }
}
