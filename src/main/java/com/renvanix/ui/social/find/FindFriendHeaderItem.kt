/*
 * Labelled header row in the find-friends list, holding only its label text.
 */
package com.renvanix.ui.social.find

data class FindFriendHeaderItem(val label: String): FindFriendItem
