/*
 * Declares the backend endpoints that Retrofit turns into HTTP calls against RestClient's base
 * URL. Most are suspend functions that return the parsed JSON body directly. The coupon code and
 * upload endpoints instead return a Call, which the caller runs with a Callback.
 */
package com.valmerix.retrofit2

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The backend's calls: each a form POST of a CommonParams map, but the multipart image upload. */
interface ApiService {

    /**
     * A suspend endpoint that returns the body type throws on a non-2xx status, and load in the
     * view models turns that into a failed Result.
     */
    @FormUrlEncoded
    @POST("buyTogetherPackageNew")
    suspend fun getBuyTogetherPackageNew(@FieldMap map: Map<String, String>): JsonObject

    @FormUrlEncoded
    @POST("categoryCourses")
    suspend fun getCategoryCourses(@FieldMap map: Map<String, String>): JsonObject

    @FormUrlEncoded
    @POST("commonCountsNew")
    suspend fun getCommonCountsNew(@FieldMap map: Map<String, String>): JsonObject

    @FormUrlEncoded
    @POST("createdCourses")
    suspend fun getCreatedCourses(@FieldMap map: Map<String, String>): JsonObject

    @FormUrlEncoded
    @POST("followUnFollow")
    suspend fun followUnFollow(@FieldMap map: Map<String, String>): JsonObject

    @FormUrlEncoded
    @POST("teacherUploadedData")
    suspend fun getTeacherUploadedData(@FieldMap map: Map<String, String>): JsonObject

    @FormUrlEncoded
    @POST("userInfo")
    suspend fun getUserInfo(@FieldMap map: Map<String, String>): JsonObject

    @FormUrlEncoded
    @POST("userSpecificCouponCode")
    fun getUserSpecificCouponCode(@FieldMap map: Map<String, String>): Call<JsonObject>

    /**
     * Each part carries its own name and body, and a null part is left out of the request.
     */
    @Multipart
    @POST("uploadImage")
    fun uploadImage(
        @Part file: MultipartBody.Part?,
        @Part apiKey: MultipartBody.Part?,
        @Part token: MultipartBody.Part?
    ): Call<JsonObject>
}
