/*
 * Minimal followable game record holding ids, counts and a league looked up from leagueId, with
 * equality by id only.
 */
package com.renvanix.model

import com.renvanix.ui.global.Followable

open class GameStub : Followable {

    var id: Long = 0
        private set
    var seasonId: Int = 0
        private set
    var leagueId: Int = 0
        private set
    val league: League?
        get() = League.leagueFor(leagueId)

    override val followId: Long
        get() = id

    override val followType: String = "game"

    var comments: Int = 0
        private set

    var picks: Int = 0
        private set

    open override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // A null or non-GameStub argument gives a null id, which never equals a Long, so this
        // returns false.
        if (id != (other as? GameStub)?.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.toString().hashCode()
    }

}
