/*
 * Callback that reports the new following state for a Followable.
 */
package com.renvanix.ui.global;

public interface FollowListener {
    void followingChanged(Followable followable, boolean following);
}
