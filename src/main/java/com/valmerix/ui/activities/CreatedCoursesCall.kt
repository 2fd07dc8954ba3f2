/*
 * Requests the courses created by the activity's userId through the common view model, launched in
 * that view model's coroutine scope.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import com.valmerix.util.UserCacheManager
import kotlinx.coroutines.launch

class CreatedCoursesCall(val activity: NewCompProfileActivity) {

    operator fun invoke() {
        val params = CommonParams(CommonParams.Builder().apply {
            add(activity.userId, "UserId")
            // The token here comes from UserCacheManager.getInstance with the activity as context,
            // not from the activity's userCacheManager property.
            add(UserCacheManager.getInstance(activity).getToken(), "token")
            add("YOUR_API_KEY", "apiKey")
        })

        val viewModel = activity.getCommonViewModel()
        viewModel.viewModelScope.launch {
            viewModel.getCreatedCourses(params.getMap())
        }
    }

}
