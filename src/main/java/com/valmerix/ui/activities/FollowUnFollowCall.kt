/*
 * Sends a follow/unfollow request for the profile whose userId the activity holds, passing it as
 * PeopleUserId with apiKey and token, and launches it in the common view model's coroutine scope.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import kotlinx.coroutines.launch

class FollowUnFollowCall(val activity: NewCompProfileActivity) {
    operator fun invoke() {
        val params = CommonParams(CommonParams.Builder().apply {
            add("YOUR_API_KEY", "apiKey")
            add(activity.userCacheManager.getToken(), "token")
            add(activity.userId, "PeopleUserId")
        })

        val viewModel = activity.getCommonViewModel()
        viewModel.viewModelScope.launch {
            viewModel.followUnFollow(params.getMap())
        }
    }
}
