/*
 * Two Followables match when both followId and followType are equal.
 */
@file:JvmName("FollowableKt")

package com.renvanix.ui.global

infix fun Followable.isEqual(other: Followable) = this.followId == other.followId && this.followType == other.followType
