/*
 * Five profile tab identifiers as plain constants, with no labels attached.
 */
package com.renvanix.ui.profile

enum class ProfileTabs {
  PickSummary, Picks, Following, Followers, Posts
}
