/*
 * Reads the device address book through the app's content resolver and turns each named contact
 * into a Contact holding its email addresses and phone numbers. Each contact row triggers its own
 * email query and, when flagged, its own phone query, so the number of queries grows with the
 * number of contacts.
 */
package com.renvanix.model

import android.provider.ContactsContract
import com.renvanix.application.OnsideSports

data class Contact(
    val id: String = "",
    val name: String = "",
    val emails: Set<String> = emptySet(),
    val phoneNumbers: Set<String> = emptySet(),
    val currentFriend: Boolean = false
) {
    companion object {
        fun listFromDevice() : List<Contact> {
            val contentResolver = OnsideSports.getInstance().contentResolver
            val cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
            if (cursor != null) {
                val contacts = mutableListOf<Contact>()
                while (cursor.moveToNext()) {
                    // A null display name becomes empty, so the blank check below skips both
                    // unnamed and whitespace-only contacts.
                    val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""
                    if (name.isNullOrBlank()) {
                        continue
                    }
                    val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    val emails = HashSet<String>()
                    val phones = HashSet<String>()
                    // Emails are matched by contact id, and the HashSet drops duplicate addresses
                    // across rows.
                    val emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "${ContactsContract.CommonDataKinds.Email.CONTACT_ID} = ?", arrayOf(id), null)
                    if (emailCursor != null) {
                        while (emailCursor.moveToNext()) {
                            emails.add(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)))
                        }
                        emailCursor.close()
                    }
                    // HAS_PHONE_NUMBER is read as text, and a non-numeric value falls back to 0.
                    // The phone query therefore runs only when the flag is positive.
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).toIntOrNull() ?: 0 > 0) {
                        val phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?", arrayOf(id), null)
                        if (phoneCursor != null) {
                            while (phoneCursor.moveToNext()) {
                                phones.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                            }
                            phoneCursor.close()
                        }
                    }
                    // Contacts with neither an email nor a phone are left out, and currentFriend
                    // stays false for every contact built here.
                    if (emails.isNotEmpty() || phones.isNotEmpty()) {
                        contacts.add(Contact(id = id, name = name, emails = emails, phoneNumbers = phones))
                    }
                }
                cursor.close()
                return contacts
            }
            return emptyList()
        }
    }
}
