/*
 * Shows one competition (pool) and its members. The Competition reaches the activity through a
 * static companion field that open() sets before starting it. onCreate wires the header click
 * listeners and calls updateViews(). updateViews() fills the header and stat views and rebuilds
 * `items`, a flat list that ListAdapter reads to choose each row's layout and binding. While the
 * activity is started, each CompetitionEvent reloads the matching competition from Session and
 * rebuilds the screen; admin-only menu entries open the rename and delete dialogs.
 */
package com.renvanix.ui.social.pools

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.events.CompetitionEvent
import com.renvanix.extensions.formatMonthDay
import com.renvanix.extensions.todayTomorrowWeekDayMonthDay
import com.renvanix.extensions.toStars
import com.renvanix.extensions.isToday
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanSize
import com.renvanix.model.Competition
import com.renvanix.model.Competition.CompetitionUser
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.picks.PickSummaryActivity
import com.renvanix.ui.social.chat.NewChatActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Measure
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_competition.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate

class CompetitionActivity : BaseToolbarActivity() {

	/**
	 * Assigned in onCreate from the companion field, and later replaced by onCompeitionEvent. When
	 * that field is null the activity finishes without assigning it.
	 */
	internal lateinit var competition: Competition
	/**
	 * Read by ListAdapter for both the view type and the binding. updateViews() replaces it as a
	 * whole and then notifies the adapter.
	 */
	internal var items: List<Item> = listOf()

	override val contentResource = R.layout.activity_competition

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		list.layoutManager = LinearLayoutManager(this)
		list.adapter = ListAdapter()
		list.addItemDecoration(BottomBorderDecoration())
		// Filled by open(); it stays null when the activity is started some other way, which sends
		// it to the else branch below.
		val initialCompetition = CompetitionActivity.initialCompetition
		if (initialCompetition != null) {
			competition = initialCompetition
			// Only admins get the picture tap listener; everyone gets the rules, messages and
			// invite listeners.
			if (initialCompetition.userIsAdmin()) {
				pictureView.setDoubleClickListener(CompetitionPictureClickListener(competition, this))
			}
			rulesView.setDoubleClickListener(CompetitionRulesClickListener(competition, this))
			buttonMessages.setDoubleClickListener(CompetitionChatClickListener(competition, this))
			buttonInvite.setDoubleClickListener(View.OnClickListener {
				invitePeople()
			})
			updateViews()
		} else {
			finish()
		}
	}

	override fun onStart() {
		super.onStart()
		// Paired with unregister in onStop, so CompetitionEvent reaches this activity only between
		// onStart and onStop.
		EventBus.getDefault().register(this)
	}

	override fun onStop() {
		EventBus.getDefault().unregister(this)
		super.onStop()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onCompeitionEvent(event: CompetitionEvent) {
		// Matches by id against the session copy. With no match nothing changes; each match
		// replaces `competition` and rebuilds every view.
		Session.info.competitions.forEach {
			if (it.id == competition.id) {
				competition = it
				updateViews()
			}
		}
	}

	fun updateViews() {
		toolbar.setTitle(competition.name, competition.datesDisplay)
		Picasso.get().load(competition.picture).into(pictureView)
		sportView.text = competition.league?.displayShort
						?: getString(R.string.allleagues_lbl)
		// When no minimum total wager is set, the label becomes the literal text "Max Wager".
		if (competition.minTotalWager == null) {
			wagerLabel.text = "Max Wager"
		}
		wagerView.text = competition.wagerDisplay
		// The start row is shown only while the competition is pending or upcoming.
		if (competition.isPending || competition.isUpcoming) {
			startsView.text = competition.startDate.todayTomorrowWeekDayMonthDay
		} else {
			startsRow.visibility = View.GONE
		}
		if (competition.isCompleted) {
			endsLabel.setText(R.string.pools_ended_lbl)
			endsView.text = competition.endDate.formatMonthDay
		} else {
			// A null end date means the pool runs to season end. An end date of today shows the
			// today label; any other date uses the relative day format.
			endsView.text = when {
				competition.endDate == null -> getString(R.string.seasonend_lbl)
				competition.endDate.isToday -> getString(R.string.today_lbl)
				else -> competition.endDate.todayTomorrowWeekDayMonthDay
			}
			acceptView.text = competition.cutoff.todayTomorrowWeekDayMonthDay
		}
		// Admins see messages and stats only once someone has been invited, and the invite button
		// only while the cutoff is still ahead. Non-admins see messages and stats only when they
		// are active members.
		if (competition.userIsAdmin()) {
			buttonMessages.visibility = if (competition.hasInvitedUsers()) View.VISIBLE else View.GONE
			statsLayout.visibility = if (competition.hasInvitedUsers()) View.VISIBLE else View.GONE
			buttonInvite.visibility = if (competition.cutoff.isAfterNow) View.VISIBLE else View.GONE
			editPictureView.visibility = View.VISIBLE
		} else {
			buttonMessages.visibility = if (competition.userIsActive()) View.VISIBLE else View.GONE
			statsLayout.visibility = if (competition.userIsActive()) View.VISIBLE else View.GONE
			buttonInvite.visibility = View.GONE
			editPictureView.visibility = View.GONE
		}
		// This local list shadows the `items` field and is assigned to it at the end.
		val items = mutableListOf<Item>()
		val userInfo = competition.userInfo
		if (competition.userIsActive()) {
			// rankPosition and rankOutOf are truncated to integers. For example, 3.0 and 12.0
			// become "3" and "12" in the rank string. When rankPosition is null the rank shows
			// "--".
			val rankString = if(userInfo.rankPosition != null) getString(R.string.rankxofyinpools_lbl, userInfo.rankPosition!!.toInt().toString(), userInfo.rankOutOf!!.toInt().toString()) else "--"
			val rankDisplay = "${getString(R.string.rank_lbl)}\n${rankString}"
			val spannable = SpannableString(rankDisplay)
			// The break index marks where the label ends and the value begins in each two-line
			// stat.
			spannable.spanSize(1.2F, rankDisplay.indexOf("\n"))
			rankView.text = spannable
			val netDisplay = "${getString(R.string.net_lbl)}\n${userInfo.net?.let { it.toStars } ?: "--"}"
			val netSpannable = SpannableString(netDisplay)
			netSpannable.spanSize(1.2F, netDisplay.indexOf("\n"))
			netView.text = netSpannable
			if (competition.isCompleted) {
				// Only the rank and net stats apply to a finished pool
				for (i in 3 until statsLayout.childCount) {
					statsLayout.getChildAt(i).visibility = View.GONE
				}
			} else {
				// Yesterday's figure is used only when today's is missing and yesterday's exists.
				// For example, netToday null and netYesterday 5 gives the yesterday label, the
				// value 5, and a tap that opens yesterday's pick summary. If both are null, the
				// today label shows "--" and no tap listener is set.
				val useYesterday = userInfo.netToday == null && userInfo.netYesterday != null
				val netTodayText: String = getString(if (useYesterday) R.string.yesterday_lbl else R.string.today_lbl)
				val net = if (useYesterday) userInfo.netYesterday else userInfo.netToday
				val todayDisplay = "$netTodayText\n${net?.let { it.toStars } ?: "--"}"
				val todaySpannable = SpannableString(todayDisplay)
				todaySpannable.spanSize(1.2F, todayDisplay.indexOf("\n"))
				todayView.text = todaySpannable
				net?.toFloat()?.let {
					todayView.setDoubleClickListener(View.OnClickListener {
						PickSummaryActivity.open(this,
								Session.user,
								if (useYesterday) LocalDate.now().minusDays(1) else LocalDate.now(),
								competition)
					})
				}
				val riskDisplay = "${getString(R.string.atrisk_lbl)}\n${userInfo.atRisk?.let { it.toStars }
						?: "--"}"
				val riskSpannable = SpannableString(riskDisplay)
				riskSpannable.spanSize(1.2F, riskDisplay.indexOf("\n"))
				riskView.text = riskSpannable
				// The at-risk tap listener is attached only when a value exists, and it always
				// opens today's summary.
				userInfo.atRisk?.toFloat()?.let {
					riskView.setDoubleClickListener(View.OnClickListener {
						PickSummaryActivity.open(this,
								Session.user,
								LocalDate.now(),
								competition)
					})
				}
			}
			// The badge count is 1 or 0, driven only by the unread flag.
			badgeView.setCount(if (userInfo.isUnread) 1 else 0)
		} else if (competition.userIsPending()) {
			// A pending invitee gets an InviteItem as the first row. It maps to view type 0, the
			// invite detail layout.
			items.add(InviteItem())
		}
		val alert = competition.alertString
		if (alert != null) {
			// Alerts are listed only while the competition is not completed.
			if (!competition.isCompleted) items.add(AlertItem(alert))
		}

		if (competition.activeUsers.isNotEmpty()) {
			// Members are sorted by the rank comparator, with full name breaking ties. The section
			// header carries the member count.
			competition.activeUsers.sortedWith(compareBy(ActiveUserRank, ActiveUserFullName)).let {
				items.add(SectionItem(getString(R.string.activemembers_lbl, it.size.toString())))
				items.addAll(it.map { user -> UserItem(user) })
			}
		}

		// Pending invitees are listed only before the cutoff, under a header built from resource
		// strings and the cutoff display.
		if (competition.isBeforeCutoff) {
			if (competition.pendingUsers.isNotEmpty()) {
				getString(R.string.invited_lbl).plus(" (").plus(getString(R.string.acceptby_lbl)).plus(" ").plus(competition.cutoffDisplay).plus(")").let {
					items.add(SectionItem(getString(R.string.invited_lbl).plus(" (").plus(getString(R.string.acceptby_lbl)).plus(" ").plus(competition.cutoffDisplay).plus(")")))
					items.addAll(competition.pendingUsers.sortedWith(CompetitionUserComparator()).map { user -> UserItem(user) })
				}
			}
		}
		this.items = items
		list.adapter?.notifyDataSetChanged()
	}

	/**
	 * A blank or whitespace-only rules text shows a snackbar instead of a dialog.
	 */
	fun showRules() {
		if (competition.rules.isBlank()) {
			Snack.show("No Rules Found")
		} else {
			AppDialog.builder(this, R.string.rules_lbl)
					.setMessage(competition.rules)
					.setPositiveButton(R.string.ok_btn, CompetitionShowRulesClickListener)
					.show()
		}
	}

	/**
	 * Only asks for confirmation; AcceptInviteListener, given this activity, handles a positive
	 * answer.
	 */
	fun acceptInvite() {
		AlertDialog.Builder(this, R.style.theme_dialog)
				.setTitle(R.string.popup_poolaccepttitle_lbl)
				.setMessage(getString(R.string.popup_poolacceptbody_lbl, competition.name))
				.setNegativeButton(R.string.cancel_btn, AcceptInviteCancelListener)
				.setPositiveButton(R.string.accept_lbl, AcceptInviteListener(this))
				.show()
	}

	fun declineInvite() {
		AlertDialog.Builder(this, R.style.theme_dialog)
				.setTitle(R.string.popup_pooldecline_lbl)
				.setMessage(getString(R.string.popup_pooldeclinetext_lbl, competition.name))
				.setNegativeButton(R.string.cancel_btn, DeclineInviteCancelListener)
				.setPositiveButton(R.string.decline_btn, DeclineInviteListener(this))
				.show()
	}

	/**
	 * Reachable only through the delete menu item, which is shown only to admins.
	 */
	private fun deleteCompetition() {
		AppDialog.builder(this, R.string.deletethispool_lbl)
				.setMessage(R.string.popup_pooldeleteconfirm_lbl)
				.setPositiveButton(R.string.yes_lbl, DeleteCompetitionListener(this))
				.setNegativeButton(R.string.cancel_btn, CompetitionDeleteClickListener)
				.show()
	}

	private fun changeName() {
		// The single-line field is limited to 160 characters, prefilled with the current name, and
		// given 24dp side margins.
		val input = EditText(this)
		input.setLines(1)
		input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(160))
		input.setText(competition.name)
		input.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
			leftMargin = Measure.densityInt(24)
			rightMargin = Measure.densityInt(24)
		}
		input.setTextColor(ContextCompat.getColor(this, R.color.text_dark))
		AppDialog.builder(this, R.string.changepoolname_lbl)
				.setView(input)
				.setPositiveButton(R.string.save_btn) { dialog, _ ->
					dialog.dismiss()
					saveNameChange(input)
				}
				.setNegativeButton(R.string.cancel_btn, ChangeNameCancelListener)
				.show()
	}

	private fun saveNameChange(input: EditText) {
		// An empty name is dropped silently, with no request and no message.
		if (input.text.isEmpty()) return
		AppDialog.showWaitWithDelay(this)
		// renameCompetition runs in a coroutine on apiScope after the delayed wait dialog is
		// shown.
		apiScope.launch { renameCompetition(input) }
	}

	private fun invitePeople() {
		// The invite limit counts every user ever invited against Competition.ALLOWED_INVITES;
		// reaching or passing it blocks the chooser.
		if (competition.totalUsersEverInvited >= Competition.ALLOWED_INVITES) {
			Snack.showError("Maximum number of invites reached for this pool.")
		} else {
			AppDialog.builder(this, R.string.invite_btn)
					.setItems(arrayOf(
							getString(R.string.onsidesports_lbl),
							getString(R.string.email_lbl).plus(" / ").plus(getString(R.string.textmessage_lbl)))
					) { _, which ->
						if (which != 0) {
							Util.sendMessageChooser(
									getString(R.string.pools_smsinvitetext_lbl,
											competition.name,
											getInviteUrl()), "Invite With", this)
						} else {
							NewChatActivity.openForCompetitionInvite(this, competition)
						}
					}
					.show()
		}
	}

	private fun getInviteUrl(): String {
		// The URL is built from the referral code and the competition id; %d needs an integral id.
		return String.format("www.pools.example/competitioninvite?ref=%s&gid=%d", competition.referral, competition.id)
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_competition, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		// All three items are shown only to admins. onOptionsItemSelected handles rename and
		// delete; any other item goes to the superclass.
		menu?.findItem(R.id.menu_rename)?.isVisible = competition.userIsAdmin()
		menu?.findItem(R.id.menu_unblock)?.isVisible = competition.userIsAdmin()
		menu?.findItem(R.id.menu_delete)?.isVisible = competition.userIsAdmin()
		return super.onPrepareOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.menu_rename -> {
				changeName()
				return true
			}
			R.id.menu_delete -> {
				deleteCompetition()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * A row's class alone decides its view type: section, user, alert, or, through the else
	 * branch, invite.
	 */
	interface Item

	inner class SectionItem(val label: String) : Item
	inner class InviteItem : Item
	inner class UserItem(val user: CompetitionUser) : Item
	inner class AlertItem(val text: CharSequence) : Item

	inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		val activity: CompetitionActivity
			get() = this@CompetitionActivity

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			// An unknown view type falls back to the participant layout.
			val resId =
					when (viewType) {
						0 -> R.layout.view_competition_invite_detail
						1 -> R.layout.view_competition_header
						2 -> R.layout.view_competition_participant
						3 -> R.layout.view_competition_message
						else -> R.layout.view_competition_participant
					}
			return ListItemViewHolder(this, resId, parent, LayoutInflater.from(this@CompetitionActivity).inflate(resId, parent, false))
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			(holder.itemView as? CompetitionParticipantView)?.let {
				val item = items[position]
				it.setParticipant((item as UserItem).user, competition)
				it.setDoubleClickListener(ItemClickListener(this, position))
			}
			(holder.itemView as? CompetitionInviteDetailView)?.let {
				// The invite detail view is bound from the whole competition, not from the item.
				it.setCompetition(competition, InviteDetailListener(this))
			}
			val item = items[position]
			(item as? SectionItem)?.let {
				(holder.itemView as TextView).text = it.label
			}
			(item as? AlertItem)?.let {
				holder.itemView.let {
					val msgView = it as TextView
					msgView.text = item.text
					// Highlight when the period is ending or an admin has nobody invited yet
					if (competition.isCloseToPeriodEnd || (competition.userIsAdmin() && !competition.hasInvitedUsers())) {
						msgView.setTextColor(ContextCompat.getColor(this@CompetitionActivity, R.color.red))
						msgView.setBackgroundResource(R.drawable.background_competition_msg_alert)
						msgView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.competition_alert_large, 0, 0, 0)
					} else {
						msgView.setTextColor(ContextCompat.getColor(this@CompetitionActivity, R.color.text_push))
						msgView.setBackgroundResource(R.drawable.background_competition_msg)
						msgView.setCompoundDrawables(null, null, null, null)
					}
				}
			}
		}

		/**
		 * InviteItem has no branch of its own and reaches 0 through else.
		 */
		override fun getItemViewType(position: Int): Int {
			return when (items[position]) {
				is SectionItem -> 1
				is UserItem -> 2
				is AlertItem -> 3
				else -> 0
			}
		}

		override fun getItemCount(): Int {
			return items.size
		}
	}

	companion object {
		/**
		 * The static slot hands the competition from open() to onCreate and is shared by every
		 * instance of this activity.
		 */
		private var initialCompetition: Competition? = null
		@JvmStatic
		fun open(competition: Competition, context: Context) {
			// For an anonymous user, Util.redirectIfAnon returns true and neither the field nor
			// the activity is set or started.
			if (!Util.redirectIfAnon(context)) {
				this.initialCompetition = competition
				context.startActivity(Intent(context, CompetitionActivity::class.java))
			}
		}
	}
}
