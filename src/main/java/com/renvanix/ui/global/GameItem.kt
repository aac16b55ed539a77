/*
 * Empty marker interface that declares no members, so any class may implement it.
 */
package com.renvanix.ui.global

interface GameItem
