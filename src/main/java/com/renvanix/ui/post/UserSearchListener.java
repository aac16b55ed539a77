/*
 * Callback through which a user search reports the handle that was picked.
 */
package com.renvanix.ui.post;

import com.renvanix.model.UserHandle;

public interface UserSearchListener {
    void userSelected(UserHandle user);
}
