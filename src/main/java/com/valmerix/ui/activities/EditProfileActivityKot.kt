/*
 * Lets the user pick an image with ACTION_GET_CONTENT, then passes the returned URI to
 * ImageCropUtil.crop with an ImageCropResultHandler. The public fields are shared with
 * ProfileImageUploadCallback. That callback removes the two runnables from their handlers,
 * dismisses the loading dialog and calls showPhoto.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.valmerix.R
import com.valmerix.customViews.LoadingDialog
import com.valmerix.util.ImageCropUtil
import com.valmerix.util.UserCacheManager
import java.io.File

/** Edits the profile photo: picks an image, crops it and uploads it. */
class EditProfileActivityKot : Activity() {

    var selectedImageFile: File? = null
    var userCacheManager: UserCacheManager? = null
    /**
     * Both handlers run on the main looper. onCreate only builds the runnables, so the loading
     * dialog or the timeout toast appears only once something posts them here.
     */
    var progressHandler: Handler? = null
    var progressRunnable: Runnable? = null
    var timeoutHandler: Handler? = null
    var timeoutRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        userCacheManager = UserCacheManager.getInstance(this)
        progressHandler = Handler(Looper.getMainLooper())
        progressRunnable = Runnable { LoadingDialog.show(this) }
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutRunnable = Runnable {
            LoadingDialog.dismiss()
            Toast.makeText(this, R.string.upload_too_long, Toast.LENGTH_LONG).show()
        }
        findViewById<Button>(R.id.change_photo).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick (no OK result or no data URI) is ignored, as are other request codes.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            ImageCropUtil.crop(this, uri, ImageCropResultHandler(this))
        }
    }

    /** Shows the uploaded photo. */
    fun showPhoto() {
        // Needs selectedImageFile set to the uploaded image before it is called.
        findViewById<ImageView>(R.id.profile_photo).setImageBitmap(BitmapFactory.decodeFile(selectedImageFile?.path))
    }

    companion object {
        const val PICK_IMAGE = 1
    }
}
