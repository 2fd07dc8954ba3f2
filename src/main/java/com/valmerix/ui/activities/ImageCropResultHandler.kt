/*
 * Receives the result of image cropping for the edit-profile screen and turns a successful crop
 * into a multipart profile image upload. The chosen file is stored on the activity, checked for
 * size, and sent with apiKey and token parts; the response goes to ProfileImageUploadCallback.
 * Before the request is sent, the activity's progress and timeout runnables are scheduled on its
 * handlers.
 */
package com.valmerix.ui.activities

import android.widget.Toast
import com.valmerix.R
import com.valmerix.commondialog.CommonDialog
import com.valmerix.customViews.LoadingDialog
import com.valmerix.retrofit2.RestClient
import com.valmerix.util.ImageCropUtil
import java.io.File
import java.util.ArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ImageCropResultHandler(val editProfileActivity: EditProfileActivityKot) : ImageCropUtil.CropListener {

    /**
     * Only the first file of the list is used; a null or empty list clears the selected file and
     * uploads nothing.
     */
    override fun onFileSelected(fileList: ArrayList<File>?) {
        editProfileActivity.selectedImageFile = fileList?.firstOrNull()
        // Size in KB; a missing file stops here
        val length = editProfileActivity.selectedImageFile?.let { it.length() / 1024 } ?: return
        // Integer division rounds down, so a file of up to 2,098,175 bytes gives 2048 and passes,
        // while anything from 2049 KB up is rejected.
        if (length > 2048) {
            Toast.makeText(
                editProfileActivity,
                "The image size should be less than 2 MB to upload.",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // Every non-alphanumeric character is removed, including the dot, so photo_1.jpg is sent
        // as photo1jpg.
        val fileName = editProfileActivity.selectedImageFile?.name?.replace(Regex("[^a-zA-Z0-9]"), "")
        val filePart = editProfileActivity
            .selectedImageFile?.let { MultipartBody.Part.createFormData("file", fileName, it.asRequestBody("image/*".toMediaTypeOrNull())) }
        val apiKeyPart =
            MultipartBody.Part.createFormData("apiKey", "YOUR_API_KEY")
        val tokenPart = editProfileActivity.userCacheManager?.let { MultipartBody.Part.createFormData("token", it.getToken()) }
        // Each runnable is posted only when the activity holds both it and its handler; progress
        // runs after 3 seconds and the timeout after 10.
        editProfileActivity.progressRunnable?.let { editProfileActivity.progressHandler?.postDelayed(it, 3000L) }
        editProfileActivity.timeoutRunnable?.let { editProfileActivity.timeoutHandler?.postDelayed(it, 10000L) }
        RestClient.getUploadApi().uploadImage(filePart, apiKeyPart, tokenPart)
            .enqueue(ProfileImageUploadCallback(editProfileActivity, "{token: ${editProfileActivity.userCacheManager?.getToken()}, apiKey: YOUR_API_KEY}"))
    }

    /**
     * Dismisses the loading dialog and shows a dialog with the crop error text; its OK action does
     * nothing further.
     */
    override fun onError(error: String?) {
        LoadingDialog.dismiss()
        CommonDialog(editProfileActivity).showDialog(null, "Cropping picture failed with error: $error. Please try again", editProfileActivity.getString(
            R.string.okay), false, { })
    }
}
