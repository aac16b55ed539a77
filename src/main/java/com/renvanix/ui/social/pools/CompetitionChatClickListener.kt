/*
 * Tap handler for a pool screen that opens the chat for the held competition through
 * ChatActivity.open, passing the activity.
 */
package com.renvanix.ui.social.pools

import android.view.View
import com.renvanix.model.Competition
import com.renvanix.ui.social.chat.ChatActivity

internal class CompetitionChatClickListener(
    private val competition: Competition,
    private val activity: CompetitionActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        ChatActivity.open(competition, activity)
    }
}
