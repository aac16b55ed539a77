package com.renvanix.ui.feeds;

/**
 * Single query, answered by implementers, reporting whether a feed is currently visible.
 */
public interface FeedDelegate {
  boolean isFeedVisible();
}
