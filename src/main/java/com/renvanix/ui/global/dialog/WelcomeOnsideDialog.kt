/*
 * Shows a welcome dialog whose text items lead to other screens. The store button opens
 * StoreActivity on the Onside tab. Two blurbs open the OnsidePlus tab by passing an Intent for
 * OnsidePlusTabActivity to BaseTabBarActivity.openTab, and the second of them adds a best_bet_type
 * extra. It follows the same order as the other dialogs: the style is set in onCreate, the layout
 * is inflated in onCreateView, and the listeners are attached in onViewCreated.
 */
package com.renvanix.ui.global.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.renvanix.R
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.onsidePlus.BestBetType
import com.renvanix.ui.onsidePlus.OnsidePlusTabActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import timber.log.Timber

class WelcomeOnsideDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): WelcomeOnsideDialog {
            Timber.d("FreeBankrollDialog : newInstance")
            return WelcomeOnsideDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_welcome_onside, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing in this handler calls dismiss, so the dialog stays open after the store screen
        // is started.
        requireView().findViewById<AppCompatTextView>(R.id.bt_store)!!.setOnClickListener {
            StoreActivity.open(it.context, StoreTab.Onside)
        }

        requireView().findViewById<AppCompatTextView>(R.id.blurb2)!!.setOnClickListener {
            // The Intent is built with the fragment's context, while openTab receives the clicked
            // view's context.
            val intent = Intent(context, OnsidePlusTabActivity::class.java)
            BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, it.context, intent)
        }

        requireView().findViewById<AppCompatTextView>(R.id.blurb3)!!.setOnClickListener {
        }

        requireView().findViewById<AppCompatTextView>(R.id.blurb4)!!.setOnClickListener {
            val intent = Intent(context, OnsidePlusTabActivity::class.java)
            // The enum value is sent as a String from its toString result, which is the constant's
            // name unless BestBetType overrides toString.
            intent.putExtra("best_bet_type", BestBetType.Complete.toString())
            BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, it.context, intent)
        }
    }
}
