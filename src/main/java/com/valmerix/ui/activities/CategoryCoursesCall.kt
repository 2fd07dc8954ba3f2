/*
 * Fetches courses for one category id by sending token, apiKey and CategoryIds to the common view
 * model's getCategoryCourses, launched in that view model's coroutine scope; each invoke issues a
 * new request.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import kotlinx.coroutines.launch

class CategoryCoursesCall(
    val activity: NewCompProfileActivity,
    val id: Int
) {

    operator fun invoke() {
        val params = CommonParams(CommonParams.Builder().apply {
            add(activity.userCacheManager.getToken(), "token")
            add("YOUR_API_KEY", "apiKey")
            add(id, "CategoryIds")
        })

        val viewModel = activity.getCommonViewModel()
        viewModel.viewModelScope.launch {
            viewModel.getCategoryCourses(params.getMap())
        }
    }

}
