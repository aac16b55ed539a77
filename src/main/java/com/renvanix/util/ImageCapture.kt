/*
 * Shows a take-photo or choose-from-library dialog, launches the matching intent with request code
 * 201, and turns the result into a bitmap no larger than MAX_SIZE per side for the listener. The
 * listener sits in one shared field set by captureImage, so the activity must forward its results
 * to onActivityResult, and a later capture replaces the earlier listener.
 */
package com.renvanix.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.provider.MediaStore
import com.renvanix.R
import com.renvanix.extensions.cropToSquare
import com.renvanix.ui.activities.BaseActivity
import timber.log.Timber

object ImageCapture {
    private const val TAG = "ImageCaptureMgr"
    private const val MAX_SIZE = 510

    private var listener: ImageCaptureListener? = null

    @JvmOverloads
    @JvmStatic fun captureImage(activity: BaseActivity, listener: ImageCaptureListener, width: Int = MAX_SIZE, height: Int = MAX_SIZE) {
        this.listener = listener
        AppDialog.builder(activity, R.string.changepicture_lbl)
                .setItems(arrayOf(activity.getString(R.string.takephoto_lbl), activity.getString(R.string.choosefromlibrary_lbl)), { dialog, which ->
                    when (which) {
                        0 -> launchCamera(activity, width, height)
                        1 -> launchAlbum(activity, width, height)
                        else -> dialog.dismiss()
                    }
                })
                .show()
    }

    private fun launchAlbum(activity: BaseActivity, width: Int, height: Int) {
        // create a new Intent and get image and Return as Bitmap
        val intent = Intent()
        intent.type = "image/*"
        // These crop extras are not standard intent fields and a picker may ignore them;
        // onActivityResult also reads a content Uri.
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", width)
        intent.putExtra("outputY", height)
        intent.putExtra("return-data", true)
        intent.putExtra("scale", true)

        intent.action = Intent.ACTION_GET_CONTENT

        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 201)
    }

    private fun launchCamera(activity: BaseActivity, width: Int, height: Int) {
        val intent = Intent()
        // Without EXTRA_OUTPUT the camera returns only a small bitmap in the data extra.
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", width)
        intent.putExtra("outputY", height)
        intent.putExtra("return-data", true)
        intent.putExtra("scale", true)
        activity.startActivityForResult(intent, 201)
    }

    fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?, activity: BaseActivity) {
        // Any other request code, a cancel or a null intent skips the listener.
        if (reqCode == 201 && resultCode == Activity.RESULT_OK && data != null) {
            // The inline data bitmap wins; the Uri in data.data is decoded only when it is absent,
            // and only that path is cropped to square.
            var image: Bitmap? = if (data.extras != null) data.extras!!.getParcelable<Bitmap>("data") else null

            try {
                if (image == null && data.data != null) {
                    val descriptor = activity.contentResolver.openFileDescriptor(data.data!!, "r")
                    val img: Bitmap = BitmapFactory.decodeFileDescriptor(descriptor?.fileDescriptor)
                    descriptor?.close()
                    image = img.cropToSquare
                }
                // resize bitmap to required maximum size
                if (image != null && (image.height > MAX_SIZE || image.width > MAX_SIZE)) {
                    // Each axis scales on its own to MAX_SIZE: 1020x680 scales by 0.5 and 0.75,
                    // giving 510x510; captureImage's width and height are not used here.
                    val scaleWidth = MAX_SIZE / image.width.toFloat()
                    val scaleHeight = MAX_SIZE / image.height.toFloat()

                    // CREATE A MATRIX FOR THE MANIPULATION
                    val matrix = Matrix()
                    // RESIZE THE BIT MAP
                    matrix.postScale(scaleWidth, scaleHeight)

                    image = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
                }
            } catch (e: Exception) {
                // After a failure the listener still gets whatever image was held, possibly null
                // or unscaled.
                Timber.e("onActivityResult", e)
            }

            listener?.imageCaptured(image)
        }
    }
}
