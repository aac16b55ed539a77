/*
 * Wraps an app user handle as a list row, named by full name.
 */
package com.renvanix.ui.social.find

import com.renvanix.model.UserHandle

data class UserPerson(val user: UserHandle): Person {

    override val name: String
        get() = user.fullName
}
