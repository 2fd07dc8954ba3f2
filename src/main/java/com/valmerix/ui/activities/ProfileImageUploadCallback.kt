/*
 * Reaches the progress and timeout runnables through the activity's public fields. Removing them
 * from their handlers keeps a pending one from reopening the loading dialog or showing a toast
 * after the answer. Both an HTTP error and a network failure end in a non-cancelable dialog with
 * an okay button.
 */
package com.valmerix.ui.activities

import android.util.Log
import android.widget.Toast
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valmerix.R
import com.valmerix.commondialog.CommonDialog
import com.valmerix.customViews.LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Ends the upload's progress and timeout, then shows the new photo or the error. */
class ProfileImageUploadCallback(val activity: EditProfileActivityKot, val params: String) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        endProgress()
        if (response.isSuccessful) {
            activity.showPhoto()
            Toast.makeText(activity, R.string.photo_updated, Toast.LENGTH_SHORT).show()
        } else {
            val error = response.errorBody()?.string()
            // The error body's JSON message is shown when present. A missing body, non-JSON text
            // or no message falls back to the HTTP reason phrase. Example: a body of
            // {"message":"File too large"} shows File too large.
            showError(runCatching { JsonParser.parseString(error).asJsonObject["message"].asString }.getOrDefault(response.message()))
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        endProgress()
        Log.e("ProfileImageUpload", "upload failed for $params", t)
        showError(t.message)
    }

    private fun endProgress() {
        activity.progressRunnable?.let { activity.progressHandler?.removeCallbacks(it) }
        activity.timeoutRunnable?.let { activity.timeoutHandler?.removeCallbacks(it) }
        LoadingDialog.dismiss()
    }

    private fun showError(message: String?) {
        CommonDialog(activity).showDialog(null, message, activity.getString(R.string.okay), false, { })
    }
}
