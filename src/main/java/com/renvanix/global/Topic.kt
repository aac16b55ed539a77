package com.renvanix.global

import com.renvanix.ui.Commentable

/**
 * A free subject to post about, one that is neither a game, a league, a pick nor a parlay
 * (e.g. the "General" topic of a new post).
 */
class Topic(val name: String) : Commentable
