package com.renvanix.ui.social.pools

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Competition
import com.renvanix.ui.global.RenvanixClickableSpan
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.social.chat.ChatActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.CompleteListener
import com.renvanix.util.Snack

/**
 * Shows a pool invite from its creator, with the creator's message, a link to block them, and
 * buttons to chat, accept or decline.
 */
class CompetitionInviteDetailView : LinearLayout {

	private val userIconView: UserIconView get() = findViewById(R.id.userIcon)!!

	private var competition: Competition? = null
	private var listener: InviteListener? = null

	interface InviteListener {
		fun inviteAccepted()
		fun inviteDeclined()
	}

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

	/**
	 * A null competition is ignored, and views and fields keep the values from the previous call.
	 */
	fun setCompetition(competition: Competition?, listener: InviteListener?) {

		if (competition == null) return

		this.competition = competition
		this.listener = listener

		userIconView.user = competition.startedByUser

		// message view
		val user = competition.startedByUser
		val userInfo = competition.userInfo
		val discussion = userInfo.discussion
		// A missing discussion or comment leaves only the name, with no trailing ": ".
		var msg = if (discussion != null && discussion.comment != null) discussion.comment.text else ""
		msg = user.fullName + if (!TextUtils.isEmpty(msg)) ": " + msg else ""
		findViewById<AppCompatTextView>(R.id.messageView)!!.setText(msg, TextView.BufferType.SPANNABLE)
		// Works only because the text was set with BufferType.SPANNABLE. A plain buffer would fail
		// this cast.
		val span = findViewById<AppCompatTextView>(R.id.messageView)!!.text as Spannable
		span.setSpan(object : RenvanixClickableSpan() {
			override fun onClick(widget: View) {
				ProfileActivity.open(context, user)
			}
		}, 0, user.fullName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
		findViewById<AppCompatTextView>(R.id.messageView)!!.movementMethod = LinkMovementMethod.getInstance()

		val name = competition.startedByUser.fullName
		findViewById<AppCompatTextView>(R.id.sendMessageView)!!.text = context.getString(R.string.messageuser_btn, name)

		// Starts with a newline so the block sub-label sits on its own line. Its length sets where
		// the span begins.
		val blockSub = "\n" + context.getString(R.string.blockusersub_lbl)
		val msg2 = context.getString(R.string.pools_canblockuser_lbl, name, blockSub)
		val blockSpan = SpannableString(msg2)
		blockSpan.setSpan(object : RenvanixClickableSpan(ContextCompat.getColor(context, R.color.blue), true, true) {
			override fun onClick(widget: View) {
				AppDialog.builder(context, context.getString(R.string.popup_blockusertitle_lbl, name))
						.setMessage(R.string.popup_blockuserbody_lbl)
						.setPositiveButton(R.string.popup_blockuserbutton_lbl
						) { _, _ ->
							competition.startedByUser.block(true, object : CompleteListener {
								override fun complete(success: Boolean) {
									if (success)
										Snack.show(name + " blocked")
									else
										Snack.showError("There was an issue blocking this user")
								}
							})
						}
						.setNegativeButton(R.string.cancel_btn
						) { _, _ -> }
						.show()
			}
		}, msg2.length - blockSub.length, msg2.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

		findViewById<AppCompatTextView>(R.id.questionView)!!.text = blockSpan
		findViewById<AppCompatTextView>(R.id.questionView)!!.movementMethod = LinkMovementMethod.getInstance()

		// button listeners
		findViewById<AppCompatTextView>(R.id.sendMessageView)!!.setDoubleClickListener(View.OnClickListener {
			ChatActivity.open(competition.startedByUser, context)
			EventOld.log("groupInviteChat")
		})
		// Fails with a null-pointer exception if setCompetition was given a null listener and the
		// button is then clicked.
		findViewById<AppCompatTextView>(R.id.acceptView)!!.setDoubleClickListener(View.OnClickListener { listener!!.inviteAccepted() })
		findViewById<AppCompatTextView>(R.id.declineView)!!.setDoubleClickListener(View.OnClickListener { listener!!.inviteDeclined() })
	}
}
