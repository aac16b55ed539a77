/*
 * Picker tabs in declaration order, each with a fixed display label.
 */
package com.renvanix.ui.social.find

enum class FindPickersTab {
    Onside,
    Contacts,
    Facebook,
    Twitter;

    val label: String get() = when (this) {
        Onside -> "Onside"
        Contacts -> "Contacts"
        Facebook -> "Facebook"
        Twitter -> "Twitter"
    }
}
