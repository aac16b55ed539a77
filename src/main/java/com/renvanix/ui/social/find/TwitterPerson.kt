/*
 * Wraps a Twitter account as a list row, named by its name.
 */
package com.renvanix.ui.social.find

import com.renvanix.model.TwitterUser

data class TwitterPerson(val user: TwitterUser): Person {

    override val name: String
        get() = user.name
}
