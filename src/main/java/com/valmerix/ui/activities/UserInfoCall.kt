/*
 * Requests user info for the activity's userId, sent under the key userid along with apiKey, token
 * and the activity's sourceUrl, by launching getUserInfo in the common view model's coroutine
 * scope.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import kotlinx.coroutines.launch

class UserInfoCall(val activity: NewCompProfileActivity) {

    operator fun invoke() {
        val params = CommonParams(CommonParams.Builder().apply {
            add("YOUR_API_KEY", "apiKey")
            add(activity.userId, "userid")
            add(activity.userCacheManager.getToken(), "token")
            add(activity.sourceUrl, "sourceUrl")
        })

        val viewModel = activity.getCommonViewModel()
        viewModel.viewModelScope.launch {
            viewModel.getUserInfo(params.getMap())
        }
    }
}
