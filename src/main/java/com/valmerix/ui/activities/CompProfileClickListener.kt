/*
 * Handles a click on the other-profile screen in one of two ways, chosen by the count passed at
 * construction. Zero only logs a comparison event; any other value logs an invite event and starts
 * a referral share. The share needs a coupon code cached in the default shared preferences. With
 * no cached code, a coupon request is sent and its response goes to CouponCodeCallback with the
 * activity; a cached code goes straight to shareInvite.
 */
package com.valmerix.ui.activities

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.valmerix.R
import com.valmerix.retrofit2.CommonParams
import com.valmerix.retrofit2.RestClient
import com.google.firebase.analytics.FirebaseAnalytics

class CompProfileClickListener(
    val activity: NewCompProfileActivity,
    val count: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The branch depends on the count fixed at construction, not on which view was clicked.
        when (count) {
            0 -> {
                FirebaseAnalytics.getInstance(activity).logEvent("OtherProfile_Comparison_click",null)
            }
            else -> {
                FirebaseAnalytics.getInstance(activity).logEvent("Otherprofile_invite_friend_click",null)
                // Without a cached coupon code it is fetched first; otherwise it is shared
                if (TextUtils.isEmpty(activity.defaultSharedPref.getString("user_coupon_code", "")))
                    RestClient.getApi().getUserSpecificCouponCode(CommonParams(CommonParams.Builder().apply {
                        add(activity.userCacheManager.getToken(), "token")
                        add("YOUR_API_KEY", "apiKey")
                    }).getMap()).enqueue(CouponCodeCallback(activity))
                else if (!TextUtils.isEmpty(activity.defaultSharedPref.getString("user_coupon_code", ""))) shareInvite()
                else Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Shares the invite link with the cached coupon code. */
    fun shareInvite() {
        val shareBody = "Hey, I am using the StudyMate app for learning videos, tests & discussions. I am sure you would love it too! It will be fun together, just try it out: https://play.google.com/store/apps/details?id=com.example.studymate&referrer=${
            activity.defaultSharedPref.getString("user_coupon_code", "")
        }"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // The chooser lists the apps that accept plain text sent with ACTION_SEND, and the user
        // picks one.
        activity.startActivity(Intent.createChooser(sharingIntent, "Share using"))
    }


}
