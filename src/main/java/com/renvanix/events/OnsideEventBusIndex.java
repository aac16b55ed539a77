/*
 * Builds a fixed lookup table that tells greenrobot EventBus which handler methods each listed
 * class has, so registration can skip scanning the class by reflection. The static initializer
 * fills one map once, at class load, keyed by subscriber class. Each value names handler methods
 * by string together with their event type and delivery thread. EventBus asks getSubscriberInfo
 * for a class when it is registered and receives the matching entry, or null if the class is not
 * listed.
 */
package com.renvanix.events;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * An instance is normally handed to the EventBus builder as a subscriber index. All instances read
 * the same static map, so creating several has no extra cost.
 */
public class OnsideEventBusIndex implements SubscriberInfoIndex {
    /**
     * Filled only inside the static block below. JVM class initialization finishes those writes
     * before another thread can use the class, and nothing writes to the map afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because every put happens during class initialization and
        // later access only reads.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry pairs a subscriber class with method name, event parameter type and thread
        // mode. The true flag is the library's check-superclass switch, so EventBus also consults
        // the index for the class's superclasses. A name or parameter type here that does not
        // match a declared method cannot be resolved when that class registers.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.game.pbp.GameBasketballPlaysFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
        }));

        // The method string is matched exactly against the declared method name. Renaming the
        // handler without changing this string, or the reverse, breaks lookup for this class.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.social.pools.CompetitionActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCompeitionEvent", CompetitionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.league.gamelist.GameNotificationActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowingEvent", FollowingEvent.class, ThreadMode.MAIN),
        }));

        // A class with several handlers lists one SubscriberMethodInfo for each. Posting a
        // DiscussionEvent reaches only onDiscussionEvent here, because EventBus dispatches by the
        // event's type.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.game.feed.GameFeedFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDiscussionEvent", DiscussionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.game.picks.GamePicksActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.social.chat.MessageListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onChatMessageEvent", ChatMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.social.pools.CompetitionListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCompetitionListEvent", CompetitionListEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.game.pbp.GameFootballPlaysFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.onsidePlus.TrackedUserListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onTrackedUserEvent", TrackedUserEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.game.matchup.GameMatchupFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
        }));

        // BankrollAmountChangedEvent is also indexed for BankrollWagerLayout further down. A
        // single post of that event is delivered to every registered instance of both classes.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.global.toolbar.OnsideToolbar.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBankrollAmountChangeEvent", BankrollAmountChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.game.GameWebFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.profile.ProfilePostsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDiscussionEvent", DiscussionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.picks.PickGameListActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onClosePickActivityEvent", ClosePickActivityEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.global.FollowIcon.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowingEvent", FollowingEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.profile.ToolbarProfileView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBankrollLevelEvent", BankrollLevelEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.league.gamelist.GameListRowView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowingEvent", FollowingEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.social.chat.ChatActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onChatMessageEvent", ChatMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.profile.NotificationActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowingEvent", FollowingEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.profile.UserListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowingEvent", FollowingEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.game.pbp.GameBaseballPlaysFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.feeds.DiscussionDetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDiscussionEvent", DiscussionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.toppickers.feed.FeedListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDiscussionEvent", DiscussionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class, ThreadMode.MAIN),
        }));

        // This class receives two unrelated event types. Each one is delivered on the main thread,
        // so a post from a background thread is queued for the main looper and is not run on the
        // posting thread.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.picks.PickActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onClosePickActivityEvent", ClosePickActivityEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRefreshLiveOdds", LiveOddsEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.profile.ProfileActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowingEvent", FollowingEvent.class, ThreadMode.MAIN),
        }));

        // Four handlers are listed for this class, the most of any entry. Adding a handler method
        // to the class without adding a line here leaves the index out of step with the class.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.league.gamelist.GameListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFollowingEvent", FollowingEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCorrelatedPickGameListBannerDismissedEvent", CorrelatedPickGameListBannerDismissedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCorrelatedPicksUpdated", CorrelatedPicksUpdated.class, ThreadMode.MAIN),
        }));

        // Handlers on a view class only receive events while that view is registered with the bus.
        // When to register and unregister is up to the class itself.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.global.TabBarItemView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onChatListEvent", ChatListEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCompetitionListEvent", CompetitionListEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCorrelatedPickUnreadEvent", CorrelatedPickUnreadEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.bankroll.BankrollWagerLayout.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBankrollUnitBetEvent", BankrollUnitBetEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBankrollAmountChangeEvent", BankrollAmountChangedEvent.class, ThreadMode.MAIN),
        }));

        // GameEvent is indexed for many classes in this table. Each post of it is delivered to
        // every registered instance of each of those classes, all on the main thread.
        putIndex(new SimpleSubscriberInfo(com.renvanix.ui.bettrends.GameBetTrendsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameEvent", GameEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBetTrendEvent", BetTrendEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys each entry by the class the SubscriberInfo reports. A second putIndex for the same
     * class would replace the first entry and drop its method list, so each class must appear only
     * once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup matches the exact Class object. A subclass that is not listed gets no entry
        // from this call, even when its superclass has one.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // A null result tells EventBus the class is not in the index. The library can then fall
        // back to finding the class's handlers by reflection, depending on how the bus was built.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
