/*
 * Declares REFRESH_GAME, a top-level Long constant, in the GameKt class.
 */
@file:JvmName("GameKt")

package com.renvanix.model

const val REFRESH_GAME = 20000L
