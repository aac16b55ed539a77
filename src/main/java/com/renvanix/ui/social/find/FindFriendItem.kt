/*
 * Marker interface with no members, shared by the find-friends list rows.
 */
package com.renvanix.ui.social.find

interface FindFriendItem
