/*
 * Builds a discussion body that starts from its text and adds optional topic, privacy, tagged
 * users, game, league, pick, parlay and related user through chainable setters. Each setter
 * returns the same instance and skips null input, so callers can pass optional values directly.
 * withItem routes a feed item through the pick, user and parlay setters in turn.
 */
package com.renvanix.api.request

import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.model.Parlay
import com.renvanix.model.Pick

class DiscussionRequest(text: String) : TaggedCommentRequest<DiscussionRequest>() {

    init {
        withComment(text)
    }


    fun withTopic(topic: String?): DiscussionRequest {
        if (!topic.isNullOrBlank()) {
            put("topic", topic)
        }
        return this
    }

    fun withPrivate(b: Boolean?): DiscussionRequest {
        if (b != null) {
            put("private", b)
        }
        return this
    }

    /**
     * Ids are comma-joined, so [5, 12] becomes "5,12".
     */
    fun withTaggedUserIds(ids: List<Long>?): DiscussionRequest {
        if (ids != null) {
            put("tagged_user_ids", ids.joinToString(","))
        }
        return this
    }

    fun withGame(game: Game?): DiscussionRequest {
        if (game != null) {
            put("game_id", game.id)
        }
        return this
    }

    /**
     * A null item, or one without a pick, user or parlay, leaves those keys unset, because each
     * step then receives null and adds nothing.
     */
    fun withItem(item: FeedItem?): DiscussionRequest {
        return withPick(item?.pick)
            .withUserId(item?.user?.id)
            .withParlay(item?.parlay)
    }

    fun withPick(pick: Pick?): DiscussionRequest {
        if (pick != null) {
            put("pick_id", pick.id)
        }
        return this
    }

    fun withParlay(parlay: Parlay?): DiscussionRequest {
        if (parlay != null) {
            put("parlay_id", parlay.id)
        }
        return this
    }

    fun withLeague(league: League?): DiscussionRequest {
        if (league != null) {
            put("league_id", league.id)
        }
        return this
    }

    fun withUserId(userId: Long?): DiscussionRequest {
        if (userId != null) {
            put("user_id_for_pick_ticket", userId)
        }
        return this
    }

    /**
     * Only a non-null flag is stored, so false is sent explicitly while null omits the key.
     */
    fun withDummyPickComment(dummyComment: Boolean?): DiscussionRequest {
        if (dummyComment != null) {
            put("add_dummy_pick_comment", dummyComment)
        }
        return this
    }

}
