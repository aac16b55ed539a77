/*
 * Profile tabs in display order, each holding the string resource id shown as its label.
 */
package com.renvanix.ui.profile

import com.renvanix.R

enum class ProfileTabItem(val label: Int) {
  Picks(R.string.mypicks_lbl), Stats(R.string.stats_lbl), Following(R.string.following_lbl), Followers(R.string.followers_lbl), Posts(R.string.posts_lbl);
}
