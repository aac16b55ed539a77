/*
 * Builds a settings row that pairs a label with a switch, bound either to a PushNotification or to
 * a plain label with a caller-supplied listener. Both initialize overloads set the label, call
 * update while the switch has no listener, and only then attach one, so the initial state is not
 * reported as a change.
 */
package com.renvanix.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.renvanix.R
import com.renvanix.global.PushNotification
import com.renvanix.model.Game

class PushNotificationSettingView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Set only by the PushNotification overload of initialize; the label-only overload leaves it
     * unchanged.
     */
    var notif: PushNotification? = null

    fun initialize(notif: PushNotification,
                   enabled: Boolean,
                   listener: PushNotification.ChangeListener,
                   game: Game? = null) {
        this.notif = notif

        // Set up the label, preferring the game-specific one when available
        val gameLabel = game?.let { notif.labelFor(it) }
        findViewById<TextView>(R.id.labelView)!!.text = gameLabel ?: notif.getLabel()

        // Set up the switch
        update(enabled)
        // The lambda captures the notif parameter, not the field, so reassigning the field later
        // doesn't change which notification is reported.
        findViewById<SwitchCompat>(R.id.switchView)!!.setOnCheckedChangeListener { _, isChecked ->
            listener.onPushNotificationChanged(notif, isChecked)
        }
    }

    fun initialize(label: CharSequence,
                   enabled: Boolean,
                   listener: CompoundButton.OnCheckedChangeListener) {
        // Set up the label
        findViewById<TextView>(R.id.labelView)!!.text = label

        // Set up the switch
        update(enabled)
        // The listener is passed straight through, so it receives the SwitchCompat itself as its
        // button argument.
        findViewById<SwitchCompat>(R.id.switchView)!!.setOnCheckedChangeListener(listener)
    }

    fun update(enabled: Boolean) {
        // Detach the listener first so setting the state programmatically doesn't trigger it
        with(findViewById<SwitchCompat>(R.id.switchView)!!) {
            setOnCheckedChangeListener(null)
            isChecked = enabled
        }
    }
}
