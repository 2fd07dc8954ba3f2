/*
 * Each public suspend function hands its endpoint to load, which stores a success or failure
 * Result in that endpoint's StateFlow. The show extension collects a flow and renders it. A flow
 * starts at null, meaning no answer yet, which show skips. Callers supply the coroutine for the
 * suspend functions.
 */
package com.valmerix.viewmodels

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.valmerix.R
import com.valmerix.retrofit2.ApiService
import com.valmerix.retrofit2.RestClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The shared calls of the comparison profile screen (NewCompProfileActivity): each answer, or its
 * failure, goes to its StateFlow.
 */
class CompProfileCommonViewModel : ViewModel() {

    /**
     * A StateFlow replays its latest value, so a renderer attached after an answer still gets it.
     * An answer equal to the one already held is not delivered again.
     */
    val userInfo = MutableStateFlow<Result<JsonObject>?>(null)
    val commonCounts = MutableStateFlow<Result<JsonObject>?>(null)
    val createdCourses = MutableStateFlow<Result<JsonObject>?>(null)
    val teacherUploadedData = MutableStateFlow<Result<JsonObject>?>(null)
    val categoryCourses = MutableStateFlow<Result<JsonObject>?>(null)
    val followState = MutableStateFlow<Result<JsonObject>?>(null)

    suspend fun getUserInfo(map: Map<String, String>) = load(userInfo) { getUserInfo(map) }

    suspend fun getCommonCountsNew(map: Map<String, String>) = load(commonCounts) { getCommonCountsNew(map) }

    suspend fun getCreatedCourses(map: Map<String, String>) = load(createdCourses) { getCreatedCourses(map) }

    suspend fun getTeacherUploadedData(map: Map<String, String>) =
        load(teacherUploadedData) { getTeacherUploadedData(map) }

    suspend fun getCategoryCourses(map: Map<String, String>) = load(categoryCourses) { getCategoryCourses(map) }

    suspend fun followUnFollow(map: Map<String, String>) = load(followState) { followUnFollow(map) }
}

/** Calls the API and puts its answer, or the failure, in the flow. */
internal suspend fun load(flow: MutableStateFlow<Result<JsonObject>?>, call: suspend ApiService.() -> JsonObject) {
    // Any exception, including Retrofit's error for a non-2xx status, becomes a failed Result.
    // Cancellation is rethrown so that a cancelled coroutine does not record a failure.
    flow.value = try {
        Result.success(RestClient.getApi().call())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/** Shows each answer of the flow with render, and a failure as the something-went-wrong toast. */
fun ViewModel.show(flow: StateFlow<Result<JsonObject>?>, activity: Activity, render: (JsonObject) -> Unit) {
    // viewModelScope runs render on the main thread until the view model is cleared.
    viewModelScope.launch {
        flow.filterNotNull().collect { result ->
            result.onSuccess(render).onFailure {
                Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
