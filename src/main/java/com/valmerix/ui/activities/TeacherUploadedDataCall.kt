/*
 * Fetches the data uploaded by the user whose userId the activity holds, sent under the key userId
 * with apiKey and token, by launching getTeacherUploadedData in the common view model's coroutine
 * scope.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import kotlinx.coroutines.launch

class TeacherUploadedDataCall(val activity: NewCompProfileActivity) {

    operator fun invoke() {
        val params = CommonParams(CommonParams.Builder().apply {
            add("YOUR_API_KEY", "apiKey")
            add(activity.userCacheManager.getToken(), "token")
            add(activity.userId, "userId")
        })

        val viewModel = activity.getCommonViewModel()
        viewModel.viewModelScope.launch {
            viewModel.getTeacherUploadedData(params.getMap())
        }
    }

}
