/*
 * Shows one competition as a list row. onFinishInflate looks up the child views and resolves
 * colours once; setCompetition then fills the picture, name, dates, winner and owner markers, a
 * status line and the unread badge from a Competition, so it needs an inflated view. The status
 * line takes one of four forms, tested in order: a red alert, a rank line with the net total plus
 * the winner or the at-risk amount, an at-risk line alone, or empty text. Tapping the messages
 * icon or the badge opens the chat for the competition bound last.
 */
package com.renvanix.ui.social.pools;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.StringExtensionKt;
import com.renvanix.model.Competition;
import com.renvanix.ui.global.notification.BadgeView;
import com.renvanix.ui.social.chat.ChatActivity;
import com.squareup.picasso.Picasso;

public class CompetitionListView extends RelativeLayout implements View.OnClickListener {

    /**
     * Colour ints resolved from resources once in onFinishInflate and reused on every bind.
     */
    int green, red, mediumGray, push;

    //--------------------------------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------------------------------

    private ImageView pictureView, messagesView, winnerView;
    private TextView poolOwnerIcon, nameView, datesView, statusView;
    private BadgeView badgeView;
    /**
     * The competition from the latest setCompetition call, which onClick hands to
     * ChatActivity.open.
     */
    private Competition competition;

    //--------------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------------

    public CompetitionListView(Context context) {
        super(context);
    }

    public CompetitionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompetitionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //--------------------------------------------------------------------------------------------------
    // Initialization
    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pictureView = (ImageView) findViewById(R.id.pic);
        nameView = (TextView) findViewById(R.id.name);
        datesView = (TextView) findViewById(R.id.dates);
        statusView = (TextView) findViewById(R.id.status);
        messagesView = (ImageView) findViewById(R.id.messages);
        badgeView = (BadgeView) findViewById(R.id.badge);
        winnerView = (ImageView) findViewById(R.id.winner);
        poolOwnerIcon = (TextView) findViewById(R.id.owner_icon);

        // Both the messages icon and the badge route to onClick, so tapping either one opens the
        // chat.
        messagesView.setOnClickListener(this);
        badgeView.setOnClickListener(this);

        green = getResources().getColor(R.color.green);
        red = getResources().getColor(R.color.red);
        push = getResources().getColor(R.color.text_push);
        mediumGray = getResources().getColor(R.color.text_medium_gray);
    }

    //--------------------------------------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------------------------------------

    public Competition getCompetition() {
        return competition;
    }

    /**
     * Rows are reused, so every view below is set or cleared on each bind: winner and owner
     * visibility, status text and colour, badge count and selected state. Nothing is left over
     * from a previous competition.
     */
    public void setCompetition(Competition competition) {
        this.competition = competition;

        Picasso.get()
                .load(competition.getPicture())
                .into(pictureView);

        nameView.setText(competition.getName());
        datesView.setText(competition.getDatesDisplay());

        Competition.UserInfo info = competition.getUserInfo();
        boolean isAdmin = competition.userIsAdmin();
        boolean isWinner = competition.userIsWinner();

        if (isWinner) {
            winnerView.setImageResource(R.drawable.winner);
            winnerView.setVisibility(View.VISIBLE);
        } else {
            winnerView.setVisibility(View.GONE);
        }

        poolOwnerIcon.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        // Reset to grey first, because only the alert branch turns the text red; without this a
        // reused row could stay red.
        statusView.setTextColor(mediumGray);

        CharSequence problemStatusText = competition.getAlertStringShort();

        // The alert wins over the rank line. It reuses winnerView for the alert icon and shows it,
        // even when the winner check above hid it.
        if (problemStatusText != null && !competition.isCompleted()) {
            winnerView.setImageResource(R.drawable.competition_alert_small);
            winnerView.setVisibility(View.VISIBLE);
            SpannableString alertText = new SpannableString(problemStatusText);
            statusView.setText(alertText);
            statusView.setTextColor(red);
        } else if (info.getRankPosition() != null) {
            // getRankOutOf must be non-null whenever getRankPosition is, since toString is called
            // on it here.
            String rankStr = getResources().getString(R.string.rankxofyinpools_lbl, "" + info.getRankPosition(), info.getRankOutOf().toString());
            SpannableString spanStr = new SpannableString(rankStr);
            // Only the text before the first space is enlarged 1.2x, set medium weight and
            // coloured black. For a string "A B C" only "A" is styled, so the formatted string
            // must contain a space or indexOf gives -1.
            spanStr.setSpan(new RelativeSizeSpan(1.2f), 0, rankStr.indexOf(" "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new TypefaceSpan("sans-serif-medium"), 0, rankStr.indexOf(" "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, rankStr.indexOf(" "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // totals
            CharSequence totalStr = StringExtensionKt.formatStats(null, info.getNet(), "--", 1.1f, null, false);
            // TextUtils.concat keeps the spans of each part, so the styled rank and the formatted
            // total both survive the join.
            CharSequence iconStr = TextUtils.concat(spanStr, " (", totalStr, ")");

            // A completed competition appends the winner's name after a bullet. Otherwise the
            // at-risk amount is appended only when it is above zero, so null or 0 adds nothing.
            if (competition.isCompleted()) {
                CharSequence wonByStr = StringExtensionKt.formatStats(null, null, competition.getWinnerName(), null, R.color.text_push, true);
                iconStr = TextUtils.concat(iconStr, " \u2022 ", getResources().getString(R.string.wonby_lbl), " ", wonByStr);
            } else if (info.getAtRisk() != null && info.getAtRisk() > 0) {
                iconStr = TextUtils.concat(iconStr, " \u2022 ", getResources().getString(R.string.atrisk_lbl), ": ", StringExtensionKt.formatStats(null, info.getAtRisk(), "", 1.1f, R.color.text_push, false));
            }

            statusView.setText(iconStr);

        } else if (info.getAtRisk() != null && info.getAtRisk() > 0) {
            // With no rank, a positive at-risk amount is shown alone. Here the label goes in as
            // formatStats' first argument instead of being concatenated.
            statusView.setText(StringExtensionKt.formatStats(getResources().getString(R.string.atrisk_lbl) + ": ", info.getAtRisk(), "--", 1.1f, R.color.text_push, false));
        } else {
            // Clears text left from a previously bound competition.
            statusView.setText("");
        }

        // The badge shows 1 for any unread state rather than a message count; the messages icon's
        // selected state follows the same flag.
        badgeView.setCount(info.isUnread() ? 1 : 0);

        messagesView.setSelected(info.isUnread());
    }


    /**
     * Both registered listeners land here and v is not checked, so either view opens the same
     * chat.
     */
    @Override
    public void onClick(View v) {
        // go to messages
        ChatActivity.open(competition, getContext());
    }
}
