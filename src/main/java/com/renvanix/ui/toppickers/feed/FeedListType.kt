/*
 * Chooses which feed loads: everything, or only what is followed.
 */
package com.renvanix.ui.toppickers.feed

/**
 * Which feed is listed; [path] is the filter segment of the `feed/list/{filter}` request.
 */
enum class FeedListType(val path: String) {
    All("all"),
    Following("following")
}
