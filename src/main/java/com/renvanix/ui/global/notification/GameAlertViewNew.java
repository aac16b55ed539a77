/*
 * Fills one notification row for a game, and update() must run after onFinishInflate, which looks
 * up the child views it writes to. update() takes the game, read state and content from the first
 * notification in the list and shows either a box of line values (odds) or injury text. For odds
 * it compares the current and previous line, then places the two boxes and sets the direction of
 * the diagonal that LineMoveLayout draws between them. onDraw paints a bar for unread rows, and
 * showLegend/hideLegend slide the team names and fade in the team colour legends. The matchup
 * button opens GameActivity on a tab chosen from the notification kind and the game state.
 */
package com.renvanix.ui.global.notification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.DateExtensionKt;
import com.renvanix.global.GameTab;
import com.renvanix.model.Game;
import com.renvanix.model.League;
import com.renvanix.model.Line;
import com.renvanix.model.Notification;
import com.renvanix.model.Team;
import com.renvanix.model.TeamColor;
import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineType;
import com.renvanix.ui.game.GameActivity;
import com.renvanix.util.Measure;
import com.renvanix.util.Utils;

import java.util.List;

public class GameAlertViewNew extends FrameLayout implements View.OnClickListener {
    private Paint paint;
    /**
     * Copied from the first notification in update() and read by onDraw to decide whether to paint
     * the unread bar.
     */
    private boolean isRead;

    /**
     * Set together with game in update(), so once game is non-null in onClick this is also set.
     */
    private Notification firstNotification;
    private Game game;

    // for layout
    private TextView timeView, leagueName;
    private ImageView leagueImage;
    private TextView awayLegend, homeLegend, awayName, homeName, gameTime;
    private TextView previousLine, currentLine, lineStatus, injuryStatus;
    private ImageView matchupButton;
    private LineMoveLayout lineMovement;
    /**
     * Width left for the injury text on the current screen; the wider team name is subtracted from
     * it in update().
     */
    private int injuryAvailableWidth;
    /**
     * Shift applied to both team names while the legends are shown, set here with
     * Measure.densityInt(18).
     */
    private int animationTranslationX;


    public GameAlertViewNew(Context context) {
        super(context);
        init();
    }

    public GameAlertViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameAlertViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        injuryAvailableWidth = Measure.screen_width - Measure.densityInt(135);
        animationTranslationX = Measure.densityInt(18);
        timeView = (TextView) findViewById(R.id.time);
        leagueName = (TextView) findViewById(R.id.league_name);
        leagueImage = (ImageView) findViewById(R.id.league_img);
        awayLegend = (TextView) findViewById(R.id.away_legend);
        homeLegend = (TextView) findViewById(R.id.home_legend);
        awayName = (TextView) findViewById(R.id.away_name);
        homeName = (TextView) findViewById(R.id.home_name);
        gameTime = (TextView) findViewById(R.id.game_time);
        matchupButton = (ImageView) findViewById(R.id.view_matchup);
        lineStatus = (TextView) findViewById(R.id.line_status);
        injuryStatus = (TextView) findViewById(R.id.injury_status);
        lineMovement = (LineMoveLayout) findViewById(R.id.line_movement);
        previousLine = (TextView) findViewById(R.id.previous_line);
        currentLine = (TextView) findViewById(R.id.current_line);
        matchupButton.setOnClickListener(this);
    }

    /**
     * The list must not be empty, and its first element drives the whole row. The game and both
     * teams are used without null checks, while a null league only blanks the league name and
     * icon.
     */
    public void update(List<Notification> notifications) {
        game = notifications.get(0).getProperties().getGame();
        League league = game.getLeague();
        Team awayTeam = game.getAwayTeam();
        Team homeTeam = game.getHomeTeam();
        TeamColor awayColor = TeamColor.getTeamColor(awayTeam);
        TeamColor homeColor = TeamColor.getTeamColor(homeTeam);

        this.firstNotification = notifications.get(0);
        this.isRead = firstNotification.getRead();
        // Zero means no drawable on the right of gameTime.
        int gameRightImgResId = 0;
        // Only a pair adds an icon. For [odds, injury], isFirstOdds is true and the injury element
        // gives icon_linemove. For [injury, odds], the odds element gives icon_injury. Any other
        // list size leaves no icon.
        if (notifications.size() == 2) {
            boolean isFirstOdds = firstNotification.isOdds();
            for (Notification n : notifications) {
                if (isFirstOdds && n.isInjury()) {
                    gameRightImgResId = R.drawable.icon_linemove;
                    break;
                } else if ((!isFirstOdds) && n.isOdds()) {
                    gameRightImgResId = R.drawable.icon_injury;
                    break;
                }
            }
        }
        String modifiedDt = DateExtensionKt.relativeDateShort(notifications.get(0).getModifiedDt(), false);
        String date = game.getDayDisplay();
        timeView.setText(modifiedDt);

        leagueName.setText(league == null ? "" : league.getDisplayShort());
        leagueImage.setImageDrawable(league == null ? null : league.getIconGrey());

        gameTime.setText(date);
        gameTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, gameRightImgResId, 0);
        awayName.setText(awayTeam.getDisplayName());
        homeName.setText(homeTeam.getDisplayName());
        setLegendColor(awayLegend, awayColor);
        setLegendColor(homeLegend, homeColor);
        // Each update hides the legends again but leaves the names' translationX as it was, so
        // callers pair this with showLegend or hideLegend to keep both in step.
        awayLegend.setAlpha(0f);
        homeLegend.setAlpha(0f);

        // line move
        if (firstNotification.isOdds()) {
            // Odds notifications use the line box and hide the injury text, and the else branch
            // does the reverse.
            injuryStatus.setVisibility(GONE);
            lineStatus.setVisibility(VISIBLE);
            lineMovement.setVisibility(VISIBLE);
            Line current = firstNotification.getProperties().getLine();
            // The game is attached to the line before any label is built from it.
            current.setGame(game);
            String str = current.getLineTypeLabel(true);
            // A line that does not cover the full game gets its short scope label in front, so a
            // type label "Spread" becomes "<scope> Spread".
            if (current.getScope() != LineScope.Full) {
                str = current.getScopeLabelShort() + " " + str;
            }
            lineStatus.setText(str);
            Line previous = firstNotification.getProperties().getPreviousLine();
            if (previous != null) {
                previousLine.setVisibility(VISIBLE);
                currentLine.setText(getLineBoxLabel(current, homeTeam));
                previousLine.setText(getLineBoxLabel(previous, homeTeam));
                // For an upward move the previous box sits bottom-left and the current box
                // top-right, so the boxes match the rising diagonal. The DOWN branch mirrors this,
                // and equal values also take it because moveIsUp returns false for them.
                if (moveIsUp(current, previous)) {
                    lineMovement.setLineType(LineMoveLayout.LINE_TYPE_UP);
                    ((FrameLayout.LayoutParams) previousLine.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
                    ((FrameLayout.LayoutParams) currentLine.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
                } else {
                    lineMovement.setLineType(LineMoveLayout.LINE_TYPE_DOWN);
                    ((FrameLayout.LayoutParams) previousLine.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
                    ((FrameLayout.LayoutParams) currentLine.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
                }
            } else {
                // With no previous line there is no arrow, and the single current box is centred.
                lineMovement.setLineType(LineMoveLayout.LINE_TYPE_NONE);
                previousLine.setVisibility(GONE);
                currentLine.setText(getLineBoxLabel(current, homeTeam));
                ((FrameLayout.LayoutParams) currentLine.getLayoutParams()).gravity = Gravity.CENTER;
            }
        } else {
            lineStatus.setVisibility(GONE);
            lineMovement.setVisibility(GONE);
            injuryStatus.setVisibility(VISIBLE);
            // getWidth() returns 0 before the first layout pass, so the floor of
            // Measure.densityInt(80) keeps the injury text from taking the full available width
            // then.
            int maxWidth = Math.max(awayName.getWidth(),  homeName.getWidth());
            maxWidth = Math.max(maxWidth, Measure.densityInt(80));
            injuryStatus.getLayoutParams().width = injuryAvailableWidth - maxWidth;
            injuryStatus.setText(firstNotification.getInjuryTextForNotificationList());
        }
    }

    /**
     * Builds a two-line label: a header (the total label for OverUnder, otherwise the home team's
     * short name), a newline, then the value at 1.2x size in bold. For any other line type the
     * value part is empty, so both spans cover an empty range.
     */
    private SpannableStringBuilder getLineBoxLabel(final Line line, final Team home) {
        SpannableStringBuilder spannableStringBuilder;
        if (line.getType() == LineType.OverUnder) {
            spannableStringBuilder = new SpannableStringBuilder(getContext().getString(R.string.total_lbl));
        } else {
            spannableStringBuilder = new SpannableStringBuilder(home.getShortName());
        }
        spannableStringBuilder.append("\n");
        int start = spannableStringBuilder.length();
        if (line.getType() == LineType.OverUnder) {
            spannableStringBuilder.append(line.getTotalDisplay());
        } else if (line.getType() == LineType.MoneyLine) {
            spannableStringBuilder.append(line.getHomeOdds());
        } else if (line.getType() == LineType.Spread) {
            spannableStringBuilder.append(line.getHomeSpread(true));
        }
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2f), start, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Compares a value chosen by line type, using the home side for money line and spread. For
     * example, a spread handicap moving from -3.5 to -2.5 gives -2.5 > -3.5, so the move is up.
     * Equal values and any other type return false.
     */
    private boolean moveIsUp(Line current, Line previous) {
        if (current.getType() == LineType.OverUnder) {
            if (current.getTotal() > previous.getTotal()) {
                return true;
            } else {
                return false;
            }
        } else if (current.getType() == LineType.MoneyLine) {
            if (current.getHomeMoneyLineNumber() > previous.getHomeMoneyLineNumber()) {
                return true;
            } else {
                return false;
            }
        } else if (current.getType() == LineType.Spread) {
            if (current.getHomeHandicap() > previous.getHomeHandicap()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The legend background must be a GradientDrawable or the cast throws. A null TeamColor falls
     * back to a black fill with white text.
     */
    private void setLegendColor(TextView teamLegend, TeamColor color) {
        GradientDrawable drawable = (GradientDrawable) teamLegend.getBackground();
        if (color != null) {
            drawable.setColor(color.getPrimaryColor());
            teamLegend.setTextColor(color.getSecondaryColor());
        } else {
            drawable.setColor(getResources().getColor(android.R.color.black));
            teamLegend.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // Utils.isDoubleClick() drops a click that follows too closely after another.
        if (Utils.isDoubleClick()) return;

        if (v.getId() == matchupButton.getId()) {
            if (game != null) {
                // Odds and injury notifications open the Odds tab. Other kinds open BoxScore once
                // the game is in progress or complete, and MatchUp before that.
                if (firstNotification.isOdds() || firstNotification.isInjury()) {
                    GameActivity.open(game, GameTab.Odds, getContext());
                } else if (game.isInProgressOrComplete()) {
                    GameActivity.open(game, GameTab.BoxScore, getContext());
                } else {
                    GameActivity.open(game, GameTab.MatchUp, getContext());
                }
            }
        }
    }

    /**
     * With imitation true the names slide and the legends fade in over 200 ms; with false they
     * jump straight to the end state.
     */
    public void showLegend(final boolean imitation) {
        if (imitation) {
            awayName.animate().translationX(animationTranslationX).setDuration(200).start();
            homeName.animate().translationX(animationTranslationX).setDuration(200).start();
            awayLegend.animate().alpha(1).setDuration(200).start();
            homeLegend.animate().alpha(1).setDuration(200).start();
        } else {
            awayName.setTranslationX(animationTranslationX);
            homeName.setTranslationX(animationTranslationX);
            awayLegend.setAlpha(1);
            homeLegend.setAlpha(1);
        }
    }

    /**
     * Reverses showLegend, bringing the names back to zero translation and the legends back to
     * full transparency, animated or at once.
     */
    public void hideLegend(final boolean imitation) {
        if (imitation) {
            awayName.animate().translationX(0).setDuration(200).start();
            homeName.animate().translationX(0).setDuration(200).start();
            awayLegend.animate().alpha(0).setDuration(200).start();
            homeLegend.animate().alpha(0).setDuration(200).start();
        } else {
            awayName.setTranslationX(0);
            homeName.setTranslationX(0);
            awayLegend.setAlpha(0);
            homeLegend.setAlpha(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is Measure.densityFloat(6) wide and centred at x = Measure.densityFloat(3),
        // so the bar covers the strip from the left edge to 6 units in, across the full height.
        if (!isRead) {
            paint.setStrokeWidth(Measure.densityFloat(6));
            paint.setColor(getResources().getColor(R.color.dark_blue));
            float offset = Measure.densityFloat(3);
            canvas.drawLine(offset, 0, offset, getHeight(), paint);
        }
    }
}
