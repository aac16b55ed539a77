/*
 * Turns picks or a parlay into a branded PNG and offers it through a share chooser. Each public
 * entry point logs an image-share event, then inflates a TicketView in image mode and fills it
 * with the data. The ViewGroup extension lays the view out offscreen and draws it over a tiled
 * background, with a title and a logo. It then writes the result to a temporary file and turns
 * that file into a FileProvider content URI. shareImageIntent wraps the URI in an ACTION_SEND
 * chooser.
 */
package com.renvanix.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.extensions.getBitmapFromVectorDrawableResource
import com.renvanix.model.Game
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.ui.global.ticket.TicketView

import org.joda.time.DateTime

import timber.log.Timber

object ShareMgr {
    private const val TAG = "ShareMgr"

    /**
     * These values are density-scaled, so the ticket is always laid out 310 dp wide whatever the
     * screen size.
     */
    private val TICKET_SPACING = Measure.densityFloat(10)
    private val TICKET_WIDTH = Measure.densityFloat(310)
    private val TEXT_LEFT = Measure.densityFloat(15)

    @JvmStatic
    fun sharePick(pick: Pick, context: Context): Intent? {
        return sharePicks(listOf(pick), context)
    }

    @JvmStatic
    fun sharePicks(picks: List<Pick>, context: Context): Intent? {
        EventOld.logImageShare(picks)
        return shareImageIntent(picks.createTicketBitmap(context))
    }

    @JvmStatic
    fun shareParlay(parlay: Parlay, game: Game?, context: Context): Intent? {
        EventOld.logImageShare(parlay)
        return shareImageIntent(parlay.createTicketBitmap(game, context))
    }

    /**
     * Returns null when the URI is null, so a failed file write reaches callers as a null intent.
     */
    fun shareImageIntent(uri: Uri?): Intent? {
        uri?.let {
            Timber.e("shareImage")
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/png"
            intent.putExtra(Intent.EXTRA_STREAM, it)
            return Intent.createChooser(intent, Util.string(R.string.share_lbl))
        }
        return null
    }

    private fun Parlay.createTicketBitmap(game: Game?, context: Context): Uri? {
        val view = LayoutInflater.from(context).inflate(R.layout.view_ticket, null) as TicketView
        view.isForImage = true
        view.updateWith(this, game)
        // A parlay counts as a winner only when its net result is above zero, and a null result
        // counts as zero.
        return view.createTicketBitmap((bankrollNetResult ?: 0f) > 0f, getImageName("parlay"))
    }

    private fun List<Pick>.createTicketBitmap(context: Context): Uri? {
        val view = LayoutInflater.from(context).inflate(R.layout.view_ticket, null) as TicketView
        view.isForImage = true
        // The list must not be empty, because this[0] supplies the game.
        view.updateWith(this, this[0].game)
        // The picks count as a winner when their summed net result is positive. For example, +5
        // and -3 sum to 2, which selects the winner title.
        return view.createTicketBitmap(map { it.bankrollNetResult ?: 0f }.sum() > 0f, getImageName(if (size == 1) "pick" else "picks"))
    }

    private fun ViewGroup.createTicketBitmap(winner: Boolean, fileName: String): Uri? {
        val context = context
        val footerHeight = TICKET_SPACING * 4
        layoutParams = ViewGroup.LayoutParams(TICKET_WIDTH.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Exact width with unspecified height lets the ticket take its full natural height without
        // being attached to a window.
        val ticket = Utils.getBitmapOfViewUnrendered(this, View.MeasureSpec.makeMeasureSpec(TICKET_WIDTH.toInt(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val logo = getBitmapFromVectorDrawableResource(R.drawable.onside_logo_share)
        val title = BitmapFactory.decodeResource(context.resources, if (winner) R.drawable.post_title_winner else R.drawable.post_title_result)
        val background = BitmapFactory.decodeResource(context.resources, R.drawable.post_background_grass)
        // Height stacks the title, ticket, logo and footer. The width comes from the background
        // image, and the ticket is centered within it.
        val height = title.height + ticket.height + (logo?.height ?: 0) + footerHeight
        val paint = Paint().apply {
            isDither = true
            isFilterBitmap = true
        }

        val imageBitmap = Bitmap.createBitmap(background.width, height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(imageBitmap)

        var bgHeight = 0f
        // Tiles the background downward until it covers the full height, and the last tile may be
        // clipped.
        while (bgHeight < height) {
            canvas.drawBitmap(background, 0f, bgHeight, paint)
            bgHeight += background.height
        }
        canvas.drawBitmap(title, TEXT_LEFT, TICKET_SPACING, paint)
        // The title sits one spacing below the top edge, and the ticket sits two spacings below
        // the title.
        canvas.drawBitmap(ticket, (imageBitmap.width - ticket.width) / 2f, title.height + TICKET_SPACING * 2, paint)
        logo?.let {
            // The logo is anchored 30 px from the right edge and one spacing above the bottom.
            canvas.drawBitmap(logo, canvas.width - 30f - logo.width, canvas.height - TICKET_SPACING - logo.height, paint)
        }
        // temporary file that holds the bitmap to be shared
        val path = FileUtil.writeFileTempFile(fileName, imageBitmap, context)
        Timber.d("path $path")
        // The authority must match a FileProvider declared for the app. The result is null when
        // the temporary write fails.
        return path?.let { FileProvider.getUriForFile(context, "com.renvanix.provider", it) }
    }

    private fun getImageName(type: String): String {
        // The timestamp only goes down to the minute, so two shares of the same type within one
        // minute get the same name.
        return "onside-sports-$type-${DateTime.now().toString("yyMMddHHmm")}"
    }
}
