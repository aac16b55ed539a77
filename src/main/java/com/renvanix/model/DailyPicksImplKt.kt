/*
 * Adds beforeBankroll, which is true only when bankrollWagered is exactly zero.
 */
@file:JvmName("DailyPicksImplKt")

package com.renvanix.model

val DailyPicksImpl.beforeBankroll get() = this.bankrollWagered == 0f
