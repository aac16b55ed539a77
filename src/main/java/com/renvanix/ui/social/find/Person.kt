/*
 * Shared shape for find-friend rows that expose a display name.
 */
package com.renvanix.ui.social.find

interface Person: FindFriendItem {

    val name: String
}
