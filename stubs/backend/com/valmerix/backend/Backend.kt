// Stand-in for the app's backend, which can't be had here: a small working replacement on okhttp's
// MockWebServer. It answers each call from the request's fields and the data file (data.json beside
// it); follows, coupon codes and photos change for the life of the server.
package com.valmerix.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend(dataFile: File = File("stubs/backend/data.json")) : Dispatcher() {

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private fun table(name: String) = data[name].asJsonArray.map { it.asJsonObject }
    private val users = table("users")
    private val categories = table("categories")
    private val courses = table("courses")
    private val uploads = table("uploads")
    private val packages = table("packages")
    private val follows = table("follows").map { it["follower"].asInt to it["followed"].asInt }.toMutableSet()
    private val couponCodes = mutableMapOf<Int, String>()

    /** Each user's photo as uploaded: its stored name and bytes. */
    val photos = mutableMapOf<Int, Pair<String, ByteArray>>()

    /** Starts the server on a loopback port and points the app's api.base.url at it. */
    fun start(): MockWebServer = MockWebServer().also {
        it.dispatcher = this
        it.start()
        System.setProperty("api.base.url", it.url("/").toString())
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val files = mutableMapOf<String, Pair<String, ByteArray>>()
        val fields = mutableMapOf<String, String>()
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
        if (boundary != null) MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val bytes = part.body.readByteArray()
                if (fileName != null) files[name] = fileName to bytes else fields[name] = bytes.decodeToString()
            }
        } else {
            val form = "http://form/?${request.body.readUtf8()}".toHttpUrl()
            form.queryParameterNames.forEach { fields[it] = form.queryParameter(it).orEmpty() }
        }
        if (fields["apiKey"].isNullOrEmpty()) return error(400, "apiKey is missing")
        val caller = users.find { it["token"].asString == fields["token"] } ?: return error(401, "unknown token")
        val me = caller["id"].asInt
        val id = { key: String -> fields[key]?.toIntOrNull() }
        val titles = { list: List<JsonObject> -> list.map { mapOf("id" to it["id"].asInt, "title" to it["title"].asString) } }
        val user = { key: String -> users.find { it["id"].asInt == id(key) } }
        return when (request.requestUrl!!.encodedPath.trim('/')) {
            "userInfo" -> user("userid")?.let { u ->
                val ids = u["categories"].asJsonArray.map { it.asInt }
                answer("id" to u["id"].asInt, "name" to u["name"].asString,
                    "following" to ((me to u["id"].asInt) in follows),
                    "categories" to categories.filter { it["id"].asInt in ids })
            }
            "commonCountsNew" -> user("UserId")?.let { u ->
                val uid = u["id"].asInt
                answer("followers" to follows.count { it.second == uid }, "following" to follows.count { it.first == uid },
                    "createdCourses" to courses.count { it["creatorId"].asInt == uid },
                    "uploads" to uploads.count { it["uploaderId"].asInt == uid })
            }
            "createdCourses" -> answer("items" to titles(courses.filter { it["creatorId"].asInt == id("UserId") }))
            "teacherUploadedData" -> answer("items" to titles(uploads.filter { it["uploaderId"].asInt == id("userId") }))
            "categoryCourses" -> {
                val ids = fields["CategoryIds"].orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
                answer("items" to titles(courses.filter { it["categoryId"].asInt in ids }))
            }
            "buyTogetherPackageNew" -> answer("items" to packages.filter { it["catId"].asInt == id("catId") }.map { p ->
                val ids = p["courseIds"].asJsonArray.map { it.asInt }
                mapOf("title" to p["title"].asString, "price" to p["price"].asInt,
                    "courses" to titles(courses.filter { it["id"].asInt in ids }))
            })
            "followUnFollow" -> user("PeopleUserId")?.let { u ->
                val pair = me to u["id"].asInt
                if (!follows.remove(pair)) follows.add(pair)
                answer("following" to (pair in follows), "followers" to follows.count { it.second == pair.second })
            }
            "userSpecificCouponCode" -> answer("couponCode" to couponCodes.getOrPut(me) {
                caller["name"].asString.filter { it.isLetter() }.take(4).uppercase() + me
            })
            "uploadImage" -> files["file"]?.let { file ->
                photos[me] = file
                answer("fileName" to file.first, "size" to file.second.size, "message" to "Profile photo updated")
            } ?: error(400, "the file is missing")
            else -> error(404, "no such call")
        } ?: error(404, "no such user")
    }

    private fun answer(vararg fields: Pair<String, Any>) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(mapOf(*fields)))

    private fun error(status: Int, message: String) = answer("message" to message).setResponseCode(status)
}
