/*
 * Requests counts for the activity's current userId, sending token and apiKey with it, by
 * launching getCommonCountsNew in the common view model's coroutine scope; invoke returns nothing
 * to its caller.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import kotlinx.coroutines.launch

class CommonCountsCall(val activity: NewCompProfileActivity) {

    operator fun invoke() {
        val params = CommonParams(CommonParams.Builder().apply {
            add(activity.userId, "UserId")
            add(activity.userCacheManager.getToken(), "token")
            add("YOUR_API_KEY", "apiKey")
        })

        val viewModel = activity.getCommonViewModel()
        viewModel.viewModelScope.launch {
            viewModel.getCommonCountsNew(params.getMap())
        }
    }

}
