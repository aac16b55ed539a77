/*
 * Handles a tap on the pool picture by capturing an image and uploading it for this competition on
 * the activity's API scope. The result is then handled on ApiScope.main: the returned
 * competition's picture URL is loaded into the picture view with Picasso. A null bitmap or an
 * empty response body shows the same error snack instead.
 */
package com.renvanix.ui.social.pools

import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Competition
import com.renvanix.util.ImageCapture
import com.renvanix.util.ImageCaptureListener
import com.renvanix.util.Snack
import com.squareup.picasso.Picasso
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CompetitionPictureClickListener(
    private val competition: Competition,
    private val activity: CompetitionActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        ImageCapture.captureImage(activity, object : ImageCaptureListener {
            override fun imageCaptured(bitmap: Bitmap?) {
                bitmap?.let {
                    // The upload runs in the activity's API scope, and view and snack work
                    // switches to ApiScope.main afterwards.
                    activity.apiScope.launch {
                        val response = ApiClient.competitionPicture(competition.id, it)
                        withContext(ApiScope.main) {
                            val updatedCompetition = response.body()
                            if (updatedCompetition != null) {
                                Picasso.get().load(updatedCompetition.picture)
                                    .into(activity.findViewById<AppCompatImageView>(R.id.pictureView))
                            } else {
                                Snack.showError("There was an issue updating the picture")
                            }
                        }
                    }
                } ?: Snack.showError("There was an issue updating the picture")
            }
        })
    }
}
