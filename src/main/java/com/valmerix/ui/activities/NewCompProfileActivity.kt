/*
 * Renders another user's profile from one CompProfileCommonViewModel. onCreate attaches a renderer
 * to each of the model's six flows and wires the buttons, then starts the info, counts,
 * created-courses and uploads calls. A failed answer on any flow shows the shared toast. The view
 * model sits in the activity's own store, which is cleared in onDestroy.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.google.gson.JsonObject
import com.valmerix.R
import com.valmerix.util.UserCacheManager
import com.valmerix.viewmodels.CompProfileCommonViewModel
import com.valmerix.viewmodels.show

/** Another user's profile (extras "userId" and "sourceUrl"): info, counts, courses, uploads, follow. */
class NewCompProfileActivity : Activity(), ViewModelStoreOwner {

    override val viewModelStore = ViewModelStore()
    lateinit var userCacheManager: UserCacheManager
    /**
     * CouponCodeCallback stores the user's coupon code in these preferences.
     */
    lateinit var defaultSharedPref: SharedPreferences
    var userId: String? = null
    var sourceUrl: String? = null

    /**
     * ViewModelProvider keys the instance by class in this store, so each call returns the same
     * view model while the activity lives.
     */
    fun getCommonViewModel() = ViewModelProvider.create(this)[CompProfileCommonViewModel::class]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_comp_profile)
        userCacheManager = UserCacheManager.getInstance(this)
        defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        userId = intent.getStringExtra("userId")
        sourceUrl = intent.getStringExtra("sourceUrl")

        val viewModel = getCommonViewModel()
        val follow = findViewById<Button>(R.id.follow)
        viewModel.show(viewModel.userInfo, this) { info ->
            text(R.id.name, info["name"].asString)
            follow.setText(if (info["following"].asBoolean) R.string.unfollow else R.string.follow)
            val categories = findViewById<LinearLayout>(R.id.categories)
            // The layout is cleared first so that a later userInfo answer replaces the category
            // buttons instead of adding to them.
            categories.removeAllViews()
            info["categories"].asJsonArray.map { it.asJsonObject }.forEach { category ->
                categories.addView(Button(this).apply {
                    text = category["name"].asString
                    // this@NewCompProfileActivity is needed because inside apply, this is the
                    // Button; each button sends its own category id.
                    setOnClickListener { CategoryCoursesCall(this@NewCompProfileActivity, category["id"].asInt)() }
                })
            }
        }
        viewModel.show(viewModel.commonCounts, this) {
            text(R.id.followers, getString(R.string.followers, it["followers"].asInt))
            // Example: following 3, createdCourses 2 and uploads 5 are passed to R.string.counts
            // in that order.
            text(R.id.counts, getString(R.string.counts, it["following"].asInt, it["createdCourses"].asInt, it["uploads"].asInt))
        }
        viewModel.show(viewModel.createdCourses, this) { text(R.id.created_courses, getString(R.string.created_courses, titles(it))) }
        viewModel.show(viewModel.teacherUploadedData, this) { text(R.id.uploads, getString(R.string.uploads, titles(it))) }
        viewModel.show(viewModel.categoryCourses, this) { text(R.id.category_courses, titles(it)) }
        // A follow answer carries the new state and the follower count, so the label and the
        // followers line update without reloading userInfo. commonCounts also writes followers,
        // and the latest answer wins.
        viewModel.show(viewModel.followState, this) {
            follow.setText(if (it["following"].asBoolean) R.string.unfollow else R.string.follow)
            text(R.id.followers, getString(R.string.followers, it["followers"].asInt))
        }
        follow.setOnClickListener { FollowUnFollowCall(this)() }
        findViewById<Button>(R.id.compare).setOnClickListener(CompProfileClickListener(this, 0))
        findViewById<Button>(R.id.invite).setOnClickListener(CompProfileClickListener(this, 1))

        UserInfoCall(this)()
        CommonCountsCall(this)()
        CreatedCoursesCall(this)()
        TeacherUploadedDataCall(this)()
    }

    private fun text(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }

    /**
     * Joins item titles one per line: items [{title:A},{title:B}] gives A and B on two lines, and
     * an empty items array gives an empty string.
     */
    private fun titles(answer: JsonObject) =
        answer["items"].asJsonArray.joinToString("\n") { it.asJsonObject["title"].asString }

    override fun onDestroy() {
        viewModelStore.clear()
        super.onDestroy()
    }
}
