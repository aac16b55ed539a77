/*
 * Builds the expanded detail of a game alert as pages in a horizontal pager, with labels shown by
 * a linked toggle. update takes up to two notifications and makes one page per line scope found in
 * the line history. Each of those pages holds a tab column and one GameAlertDetailLineView per
 * line type. When an injury notification is present, update also adds an injury page. Tab clicks
 * swap the visible line view inside a page, and the shown type is tracked on that page's tab
 * column tag. checkFullyInView later scrolls the enclosing ListView so the whole view can be seen.
 */
package com.renvanix.ui.global.notification;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.DateExtensionKt;
import com.renvanix.model.Game;
import com.renvanix.model.Line;
import com.renvanix.model.Notification;
import com.renvanix.model.Team;
import com.renvanix.model.TeamColor;
import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineType;
import com.renvanix.ui.global.HorizontalPager;
import com.renvanix.ui.global.HorizontalToggle;
import com.renvanix.util.Measure;
import com.renvanix.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GameAlertDetailView extends RelativeLayout {

    private HorizontalToggle toggle;
    private HorizontalPager pager;
    private Game game;
    /**
     * Shared by all pages and overwritten as each page is built, so the per-page shown type lives
     * on each tab column's tag instead.
     */
    private LineType visibleLine;
    private TeamColor awayColor, homeColor;

    private int pagerAvailableWidth, detailLineBoxWidth, detailLineBoxHeight, detailLineBoxMargin;

    /**
     * Tab order within a page; the first type present in the history is the one shown first.
     */
    private LineType[] lineTypes = {LineType.Spread, LineType.MoneyLine, LineType.OverUnder};
    /**
     * Page order; scopes missing from the history are skipped.
     */
    private LineScope[] lineScopes = {LineScope.Full, LineScope.H1, LineScope.H2};

    public GameAlertDetailView(Context context) {
        super(context);
    }

    public GameAlertDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAlertDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        toggle = (HorizontalToggle)findViewById(R.id.toggle);
        pager = (HorizontalPager)findViewById(R.id.pager);
        pager.setAllChildViewsToPagerWidth();

        toggle.setupWith(pager);

        // Example on a 1080-pixel screen at density 3: available width 1008, box width 1008 * 2/3
        // - 36 = 636, box height min(636, 420) = 420, and pager height 420 + 72 = 492.
        pagerAvailableWidth = Measure.screen_width - Measure.densityInt(24);
        detailLineBoxMargin = Measure.densityInt(12);
        detailLineBoxWidth = (int)((float)pagerAvailableWidth * 2f / 3f - detailLineBoxMargin);
        detailLineBoxHeight = Math.min(detailLineBoxWidth, Measure.densityInt(140));
        pager.getLayoutParams().height = detailLineBoxHeight + Measure.densityInt(24);
    }

    /**
     * Expects a non-empty list whose first item carries the game. Only the first two items are
     * examined, and isInjury sorts each into line detail or injury; if both are the same kind, the
     * second one wins.
     */
    public void update(List<Notification> items) {
        game = items.get(0).getProperties().getGame();
        Team awayTeam = game.getAwayTeam();
        Team homeTeam = game.getHomeTeam();
        Notification lineDetailNotification = null;
        Notification injuryNotification = null;
        List<String> labels = new ArrayList<>();

        if(items.get(0).isInjury()) {
            injuryNotification = items.get(0);
        } else {
            lineDetailNotification = items.get(0);
        }

        if(items.size() > 1) {
            if(items.get(1).isInjury()) {
                injuryNotification = items.get(1);
            } else {
                lineDetailNotification = items.get(1);
            }
        }

        // Clears pages from any earlier call so that repeated updates do not stack pages.
        pager.getItemLayout().removeAllViews();

        if(lineDetailNotification != null && lineDetailNotification.getProperties() != null && lineDetailNotification.getProperties().getHistory() != null) {
            awayColor = TeamColor.getTeamColor(awayTeam);
            homeColor = TeamColor.getTeamColor(homeTeam);

            Map<LineScope, Map<LineType, Map<String, Line>>> history = lineDetailNotification.getProperties().getHistory();

            //One pager page per line scope present in the history
            for(LineScope lineScope : lineScopes) {
                if(!history.containsKey(lineScope)) continue;
                ViewGroup vg = addViewsForLineScope(history.get(lineScope));
                String label = lineScope.labelLong(game);
                labels.add(label);
                pager.addPagerView(vg);
            }
        }

        if(injuryNotification != null && injuryNotification.getProperties() != null) {
            if(injuryNotification.getProperties().getInjuries() != null) {
                LinearLayout ll = new LinearLayout(getContext());
                ll.setOrientation(LinearLayout.VERTICAL);
                // The injury list is sorted newest first in place, and then at most three are
                // shown, with the last shown one hiding its border. With five injuries, i reaches
                // len 3 on the third, which is added without a border before the loop stops.
                final int max = 3;
                int len = Math.min(max, injuryNotification.getProperties().getInjuries().size());
                int i = 1;
                Collections.sort(injuryNotification.getProperties().getInjuries(), new Comparator<Notification.Injury>() {
                    @Override public int compare(Notification.Injury lhs, Notification.Injury rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });
                for(Notification.Injury injury : injuryNotification.getProperties().getInjuries()) {
                    ll.addView(createInjuryView(injury, i == len));
                    if(i == len)break;
                    i++;
                }
                pager.addPagerView(ll);
            } else if(injuryNotification.getProperties().getInjury() != null) {
                ViewGroup vg = createInjuryView(injuryNotification.getProperties().getInjury(), true);
                pager.addPagerView(vg);
            }
            // The injury label is appended after every line-scope label.
            labels.add(getContext().getString(R.string.injuries_lbl));
        }
        toggle.setLabels(labels);
    }

    /**
     * Each page is a FrameLayout holding the tab column on the left, centered vertically, plus the
     * stacked line views, which all start GONE. Only the first present type is then made visible
     * and has its tab selected.
     */
    private ViewGroup addViewsForLineScope(Map<LineType, Map<String, Line>> lineItems) {
        FrameLayout lineFrameLayout = new FrameLayout(getContext());
        lineFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout lineTabs = new LinearLayout(getContext());
        lineTabs.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lineTabsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineTabsParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lineTabs.setLayoutParams(lineTabsParams);
        lineFrameLayout.addView(lineTabs);

        //First we add all of the line views, keep track of the first line type visible, so we can use it for tab and view setSelected states
        visibleLine = null;
        for(LineType lineType : lineTypes) {
            if(lineItems.containsKey(lineType)) {
                lineFrameLayout.addView(createViewForLineType(lineItems, lineType));
                lineTabs.addView(createTabForLineType(lineType));
                if(visibleLine == null) visibleLine = lineType;
            }
        }

        //Now that all of the views are added, set the initial state
        if(visibleLine != null) {
            lineFrameLayout.findViewWithTag(visibleLine).setVisibility(View.VISIBLE);
            lineTabs.findViewWithTag("tab_" + visibleLine).setSelected(true);
        }
        // Records the shown type on the tab column so the click handler knows which view to hide;
        // it stays null when the scope has no line types.
        lineTabs.setTag(R.id.tab, visibleLine);
        return lineFrameLayout;
    }

    private TextView createTabForLineType(LineType lineType) {
        String title = lineType.label(game);
        if(game.isSoccer() && lineType == LineType.Spread) {
            title = getContext().getString(R.string.handicap_lbl);
        }
        TextView tab = new TextView(getContext());
        tab.setTextColor(getResources().getColorStateList(R.color.game_alert_tab));
        tab.setTextSize(15);
        tab.setPadding(Measure.densityInt(6), Measure.densityInt(2), 0, Measure.densityInt(2));
        tab.setText(title);
        // The string tag lets findViewWithTag reach the tab without matching the line view, which
        // is tagged with the LineType itself. The keyed tag tells the click handler which type
        // this tab shows.
        tab.setTag("tab_" + lineType);
        tab.setTag(R.id.tab, lineType);
        // Deselects the tab and hides the line view recorded on the tab column, whose parent is
        // the page frame holding the line views. It then shows and selects the clicked type and
        // records it. Clicking the tab already shown hides and re-shows the same view.
        tab.setOnClickListener(view -> {
            ViewGroup tabParent = (ViewGroup)view.getParent();
            LineType shownLine = (LineType)tabParent.getTag(R.id.tab);
            tabParent.findViewWithTag("tab_" + shownLine).setSelected(false);
            ((ViewGroup)tabParent.getParent()).findViewWithTag(shownLine).setVisibility(GONE);
            visibleLine = (LineType)view.getTag(R.id.tab);
            tabParent.setTag(R.id.tab, visibleLine);
            tabParent.findViewWithTag("tab_" + visibleLine).setSelected(true);
            ((ViewGroup)tabParent.getParent()).findViewWithTag(visibleLine).setVisibility(View.VISIBLE);
        });
        return tab;
    }

    private GameAlertDetailLineView createViewForLineType(Map<LineType, Map<String, Line>> lineItems, LineType lineType) {
        Map<String, Line> items = lineItems.get(lineType);
        GameAlertDetailLineView line = (GameAlertDetailLineView)LayoutInflater.from(getContext()).inflate(R.layout.view_gamealert_line_detail, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(detailLineBoxWidth, detailLineBoxHeight);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = detailLineBoxMargin;
        line.setLayoutParams(params);
        // History keys are initial, previous and current; a missing key passes null, and a missing
        // current line leaves the line view unfilled.
        Line initialLine = items.containsKey("initial") ? items.get("initial") : null;
        Line previousLine = items.containsKey("previous") ? items.get("previous") : null;
        Line currentLine = items.containsKey("current") ? items.get("current") : null;
        line.update(initialLine, previousLine, currentLine, game, detailLineBoxWidth, detailLineBoxHeight, awayColor, homeColor);
        line.setTag(lineType);
        line.setVisibility(View.GONE);
        return line;
    }

    /**
     * hideBorder is set for the last injury shown, so no divider follows it.
     */
    private ViewGroup createInjuryView(Notification.Injury injury, boolean hideBorder) {
        ViewGroup container = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.view_gamealert_injury_detail, null);
        ((TextView)container.findViewById(R.id.status)).setText(Notification.getInjuryTextForNotificationDetail(injury));
        ((TextView)container.findViewById(R.id.time)).setText(DateExtensionKt.relativeDateShort(injury.getTime(), false));
        if(hideBorder) {
            container.findViewById(R.id.border).setVisibility(GONE);
        }
        return container;
    }

    /**
     * Needs an Activity context and, once attached, a ListView parent. The task runs through
     * Utils.runOnUiThread with 100 passed alongside it, and does nothing while detached. If the
     * list is 800 pixels tall and this view's bottom is at 950, the list scrolls 150 pixels over
     * 400 ms.
     */
    public void checkFullyInView() {
        Utils.runOnUiThread((Activity)getContext(), new Runnable() {
            @Override public void run() {
                if(getParent() == null) return;
                ListView parent = (ListView)getParent();
                int maxY = parent.getHeight();
                if (getBottom() > maxY) {
                    parent.smoothScrollBy(getBottom() - maxY, 400);
                }
            }
        }, 100);
    }
}
