/*
 * Message thread model whose constructor defaults let serialized fields be absent. The title,
 * image users and message accessors all read through the tagged users and the optional root
 * comment, and equality rests on id alone.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.R
import com.renvanix.util.Util
import org.joda.time.DateTime

class MessageThread(
    private val _id: String = "",
    val id: String = "",
    @SerializedName("object") val threadObject: ThreadObject? = null,
    val comment: Comment? = null,
    val taggedUsers: List<UserHandle> = emptyList(),
    var doNotDisturbUsers: List<UserHandle> = emptyList(),
    var isUnread: Boolean = false,
    val modifiedDt: DateTime? = null,
    @SerializedName("private") val isPrivate: Boolean = false
) {

    val title: String
        get() {

            // With no tagged users the title falls back to a string resource; otherwise it joins
            // the full names of non-app users, which gives an empty string when every tagged user
            // is an app user.
            return if (taggedUsers.isEmpty())
                Util.string(R.string.message_lbl) else
                taggedUsers.filter { !it.isAppUser }.joinToString { it.fullName }

        }

    val usersForImage: List<UserHandle>
        get() = taggedUsers.filter { !it.isAppUser }.take(3)

    var messages: List<Comment>
        get() = comment?.responses ?: emptyList()
        set(value) {

            // With a null comment this write is dropped, and the getter keeps returning an empty
            // list.
            comment?.responses = value
        }

    val numberOfMessages: Int
        get() = comment?.numResponses ?: 0

    val lastMessage: Comment?
        get() = comment?.responses?.firstOrNull()

    fun addMessage(comment: Comment) {

        this.comment?.addMessage(comment)
    }

    inner class ThreadObject (

        val id: Long = 0,
        val type: String? = null,
        val name: String? = null

    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessageThread

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }


}
