/*
 * Builds and shows a one-button alert in one call, returning no handle to the dialog.
 */
package com.valmerix.commondialog

import android.app.AlertDialog
import android.content.Context

/** A message with one button that runs onClick. */
class CommonDialog(val context: Context) {

    fun showDialog(title: String?, message: String?, buttonText: String, cancelable: Boolean, onClick: () -> Unit) {
        // A positive button also dismisses the dialog once onClick returns.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(buttonText) { _, _ -> onClick() }
            .show()
    }
}
