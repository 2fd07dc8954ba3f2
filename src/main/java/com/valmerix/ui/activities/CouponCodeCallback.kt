/*
 * A non-empty couponCode is stored under user_coupon_code in the activity's default preferences
 * before CompProfileClickListener(activity, 1).shareInvite runs. Every other answer reaches
 * onFailure.
 */
package com.valmerix.ui.activities

import android.widget.Toast
import com.google.gson.JsonObject
import com.valmerix.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Caches the user's coupon code and shares the invite link; no code shows something went wrong. */
class CouponCodeCallback(val activity: NewCompProfileActivity) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // A missing body, a missing key or a JSON null all yield null here; takeUnless keeps
        // asString off JsonNull, which would throw.
        val code = response.body()?.get("couponCode")?.takeUnless { it.isJsonNull }?.asString
        if (code.isNullOrEmpty()) return onFailure(call, IllegalStateException("no coupon code: ${response.code()}"))
        activity.defaultSharedPref.edit().putString("user_coupon_code", code).apply()
        CompProfileClickListener(activity, 1).shareInvite()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
    }
}
