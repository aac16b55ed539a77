/*
 * An entry in a game feed that wraps a pick, a parlay, a discussion or a list of picks for a game,
 * with the author taken from the wrapped object. Secondary constructors build items in the app and
 * stamp created with the current time. deserializationPostProcess refills user, the follow flag
 * and the game links for items read from JSON. Equality and hashing use id when it is non-blank,
 * and otherwise type with created time.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.ui.game.feed.GameFeedFragment
import com.renvanix.ui.global.Followable

import java.io.Serializable

import org.joda.time.DateTime

class FeedItem(
        @SerializedName("_id") val id: String = "",
        val type: FeedItemType,
        @SerializedName("createdDt") val created: DateTime? = null,
        private val modifiedDt: DateTime? = null,
        val pickTicketId: Long? = null
) :
        PostProcess, GameFeedFragment.GameFeedItem, Serializable {

    // - Fields
    private val tag = "FeedItem"
    var picksForGame: MutableList<Pick>? = null
        private set
    var pick: Pick? = null
        private set
    var parlay: Parlay? = null
        private set
    var discussion: Discussion? = null
    var user: UserHandle? = null
        private set
    var game: Game? = null
        private set

    val gameId: Long?
        get() = game?.id

    // - Inits
    constructor(pick: Pick) : this(type = FeedItemType.Pick, created = DateTime.now()) {
        this.pick = pick
        user = pick.user
    }

    constructor(parlay: Parlay) : this(type = FeedItemType.PickTicket, created = DateTime.now()) {
        this.parlay = parlay
        user = parlay.user
    }

    constructor(discussion: Discussion) : this(type = FeedItemType.Discussion, created = DateTime.now()) {
        this.discussion = discussion
        user = discussion.comment.user
    }

    /**
     * Game and user fall back to the first pick's values when not passed; with an empty list both
     * stay null unless given.
     */
    constructor(picks: MutableList<Pick>, game: Game? = null, user: UserHandle? = null) : this(type = FeedItemType.PickTicket, created = DateTime.now()) {
        this.picksForGame = picks
        this.game = game ?: picks.firstOrNull()?.game
        this.user = user ?: (picks.firstOrNull()?.user)
    }

    // - Support
    override fun deserializationPostProcess() {
        // - Inner Objects
        picksForGame?.let {
            // Order matters: each later block overwrites user, so a pick's user wins over a
            // parlay's, which wins over a discussion's, which wins over the pick list's.
            if (it.isNotEmpty()) {
                user = it.firstOrNull()?.user
            }
        }
        discussion?.let {
            user = it.comment.user
        }
        parlay?.let {
            user = it.user
        }
        pick?.let {
            user = it.user
        }

        // - Following User
        if (user != null && type == FeedItemType.Discussion) {
            // Follow state is refreshed only for discussion items.
            user?.let {
                it.hasFollowed = Session.isFollowing(it)
            }
        }

        // - Links
        game?.let { g ->
            picksForGame?.let { pList ->
                pList.forEach { p ->
                    p.updateGame(g)
                }
            }
        }
    }

    fun getModified(): DateTime {
        // Falls back to the discussion's dates only when both modifiedDt and created are null,
        // which the secondary constructors never leave.
        return modifiedDt ?: created ?: discussion?.modified ?: discussion?.created ?: DateTime.now()
    }

    // - Support
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FeedItem

        // A non-blank id decides equality alone; a blank id compares type and created instead,
        // matching hashCode below.
        if (id.isNotBlank()) {
            return id == other.id
        }
        if (type != other.type) return false
        return created == other.created
    }

    override fun hashCode(): Int {
        if (id.isNotBlank()) {
            return id.hashCode()
        }
        var result = type.hashCode()
        result = 31 * result + (created?.hashCode() ?: 0)
        return result
    }
}
