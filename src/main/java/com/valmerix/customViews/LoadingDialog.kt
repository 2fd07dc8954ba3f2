package com.valmerix.customViews

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import com.valmerix.R

/** The one loading dialog of the app: show replaces any shown one; dismiss with none shown does nothing. */
object LoadingDialog {

    private var dialog: Dialog? = null

    @JvmStatic
    fun show(context: Context) {
        // Dismiss first, so at most one dialog is up and a single dismiss closes it.
        dismiss()
        // Not cancelable: only dismiss closes it.
        dialog = AlertDialog.Builder(context).setMessage(R.string.loading).setCancelable(false).show()
    }

    @JvmStatic
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
