/*
 * Renders one Notification as a row. update first hides every optional piece, then shows exactly
 * one layout: a correlated pick (plus icon and plain text), a game notification (text before the
 * first colon in medium font, plus the game icon), or a sender notification (clickable medium-font
 * name, user icon and a follow button when the session user does not follow the sender). After any
 * branch, update sets the relative time and highlights unread rows. updateClickListener wires one
 * callback to both the text and the row.
 */
package com.renvanix.ui.global.notification

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.relativeDateShort
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanFont
import com.renvanix.model.Notification
import com.renvanix.model.Session
import com.renvanix.ui.global.Followable
import com.renvanix.ui.global.GameIconView
import com.renvanix.ui.global.LinkTextView
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.profile.ProfileActivity

class NotificationView : LinearLayout
{
    // Constants
    private val tag = "NotificationView"

    /**
     * @constructor
     * @param context     The context to pass to the super.
     */
    constructor(context: Context) : super(context)

    /**
     * @constructor
     * @param context     The context to pass to the super.
     * @param attrs       The attributes to pass to the super.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * @constructor
     * @param context     The context to pass to the super.
     * @param attrs       The attributes to pass to the super.
     * @param defStyle    The defStyle to pass to the super.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun getUserIconView(): UserIconView
    {
        // The cast throws if no view has this id or if the view is not a UserIconView, so the
        // inflated layout must contain one.
        return findViewById<View>(R.id.userIcon) as UserIconView
    }

    private fun getGameIconView(): GameIconView
    {
        return findViewById<View>(R.id.gameIconLayout) as GameIconView
    }

    fun update(notification: Notification)
    {
        // Create and set the spannable
        val bodySpannable = SpannableString(notification.bodyText)
        // Every optional element is reset first so that a repeated update on the same view shows
        // only what the chosen branch turns back on.
        getUserIconView().hidePickscore = true
        findViewById<AppCompatImageView>(R.id.onsidePlusIcon)!!.visibility = View.GONE
        getGameIconView().visibility = View.GONE
        getUserIconView().visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.followButton)!!.visibility = View.GONE
        val game =notification.properties?.game
        // The correlated-pick check comes first, so it wins even when the notification also
        // carries a game.
        if(notification.isCorrelatedPick())
        {
            findViewById<AppCompatImageView>(R.id.onsidePlusIcon)!!.visibility = View.VISIBLE
            findViewById<LinkTextView>(R.id.infoTextView)!!.text = notification.bodyText
        }
        else if(game!=null)
        {
            // For body "Final: Lions 21", idx is 5 and the font span covers offsets 0 to 5. A body
            // with no colon gets no span.
            val idx = notification.bodyText.indexOf(":")
            if( idx > -1)
            {
                bodySpannable.spanFont("sans-serif-medium", 0, idx)
            }
            findViewById<LinkTextView>(R.id.infoTextView)!!.text = bodySpannable
            getGameIconView().update(game)
            getGameIconView().visibility = View.VISIBLE
        }
        else
        {
            val user = notification.sender
            val name = user?.fullName ?: ""
            // The name is styled only when the body starts with the sender's full name. For
            // example, name "Ann Lee" spans offsets 0 to 7. A blank or missing name leaves the
            // text plain.
            if (name.isNotBlank() && notification.bodyText.startsWith(name))
            {
                bodySpannable.spanFont("sans-serif-medium", 0, name.length)
                if(user!=null)
                {
                    val userId = user.id
                    bodySpannable.setSpan(object : ClickableSpan()
                    {
                        override fun onClick(view: View)
                        {
                            // The span defers to LinkTextView. ignoreSpannableClick decides
                            // whether this tap is dropped. Otherwise preventNextClick is called
                            // before the profile for the captured userId opens.
                            if (findViewById<LinkTextView>(R.id.infoTextView)!!.ignoreSpannableClick())
                            {
                                // Now ignoring the click.
                            }
                            else
                            {
                                findViewById<LinkTextView>(R.id.infoTextView)!!.preventNextClick()
                                ProfileActivity.open(context, userId)
                            }
                        }

                        override fun updateDrawState(ds: TextPaint)
                        {
                            // The colour is read through the application instance rather than this
                            // view's context. Turning off the underline keeps the name from
                            // looking like a default link.
                            ds.color = ContextCompat.getColor(OnsideSports.instance, R.color.blue_text_dark)
                            ds.isUnderlineText = false
                        }
                    }, 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            if(user!=null)
            {
                // The follow button appears only for senders the session user does not yet follow.
                // Its click passes "notifications" as the source.
                if (!Session.user.isFollowing(user))
                {
                    findViewById<AppCompatTextView>(R.id.followButton)!!.setOnClickListener {
                        Session.updateFollowing(user as Followable, true, "notifications")
                    }
                    findViewById<AppCompatTextView>(R.id.followButton)!!.visibility = View.VISIBLE
                } else
                {
                    findViewById<AppCompatTextView>(R.id.followButton)!!.visibility = View.GONE
                }
            }
            else
            {
                findViewById<AppCompatTextView>(R.id.followButton)!!.visibility = View.GONE
            }
            findViewById<LinkTextView>(R.id.infoTextView)!!.text = bodySpannable
            // LinkMovementMethod is what lets the ClickableSpan above receive taps. It is set even
            // when no span was added.
            findViewById<LinkTextView>(R.id.infoTextView)!!.movementMethod = LinkMovementMethod.getInstance()
            getUserIconView().user = notification.sender
            getUserIconView().visibility = View.VISIBLE
        }

        // A missing modifiedDt shows an empty time instead of leaving the previous text.
        findViewById<AppCompatTextView>(R.id.timeTextView)!!.text = notification.modifiedDt?.relativeDateShort ?: ""
        // Unread notifications get the light-blue highlight. Read ones are transparent.
        setBackgroundColor(if (notification.read)
        {
            Color.TRANSPARENT
        } else
        {
            ContextCompat.getColor(context, R.color.highlight_background_light_blue)
        }
        )
    }
    public fun updateClickListener(onClick: OnClickListener)
    {
        // The same onClick goes to both the text view and the row, so either target triggers it.
        findViewById<LinkTextView>(R.id.infoTextView)!!.setDoubleClickListener({ v -> onClick.onClick(v) })
        setDoubleClickListener({ v -> onClick.onClick(v) })
    }
}
