/*
 * Adapts a Contact to the Person type by exposing the contact's name.
 */
package com.renvanix.ui.social.find

import com.renvanix.model.Contact

data class ContactPerson(
    val contact: Contact
) : Person{
    override val name: String
        get() = contact.name

}
