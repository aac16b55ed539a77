/*
 * Adds tab-row behavior to the older consensus cell. After the parent fills counts and bars, bind
 * sets the game and line-type labels and a tap action that opens sentiment details for subscribers
 * or the store's Onside tab otherwise.
 */
package com.renvanix.ui.game.feed.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.ui.game.sentimentDetails.SentimentDetailsActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab

class ConsensusTabViewHolderOld(itemView: View) : ConsensusCellViewHolderOld(itemView) {

    private val tvGame: AppCompatTextView = itemView.findViewById(R.id.tvGame)!!
    private val tvLineType: AppCompatTextView = itemView.findViewById(R.id.tvAnywhereType)!!
    override fun bind(bet: Sentiment, game: Game, isSubscribed: Boolean) {
        super.bind(bet, game, isSubscribed)
        // The listener is replaced on each bind so a recycled row acts on its current bet and
        // game.
        itemView.setOnClickListener {
            if (isSubscribed)
                SentimentDetailsActivity.open(game, bet.lineType, bet.scopeType,
                    itemView.context)
            else StoreActivity.open(it.context, StoreTab.Onside)
        }
        tvLineType.text = bet.lineType.getNameSentiment(game)
        tvGame.text = bet.scopeType.label(game)
    }

}
