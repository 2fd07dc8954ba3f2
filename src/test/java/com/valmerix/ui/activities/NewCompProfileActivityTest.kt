/*
 * Opens Asha's profile (userId 1) while signed in as token-ravi, against a fresh Backend for each
 * test. Tests then click buttons and wait on view text, the request count, toasts, analytics log
 * lines or the share chooser. Follows and coupon codes persist in the Backend until the test ends,
 * so later steps in a test see its earlier changes.
 */
package com.valmerix.ui.activities

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.valmerix.R
import com.valmerix.backend.Backend
import com.valmerix.signIn
import com.valmerix.waitFor
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewCompProfileActivityTest {

    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = Backend().start()
        signIn("token-ravi")
    }

    @After
    fun tearDown() = server.shutdown()

    /** Asha's profile, seen by Ravi once its four requests have answered. */
    private fun start(): NewCompProfileActivity {
        val intent = Intent().putExtra("userId", "1").putExtra("sourceUrl", "search")
        val activity = Robolectric.buildActivity(NewCompProfileActivity::class.java, intent).setup().get()
        // The answers may arrive in any order, so the test waits until all three views are filled.
        waitFor { activity.text(R.id.uploads).isNotEmpty() && activity.text(R.id.name).isNotEmpty() && activity.text(R.id.counts).isNotEmpty() }
        return activity
    }

    private fun NewCompProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun sharedText(): String? {
        // The share is started as a chooser from the application. nextStartedActivity removes it
        // from the queue, so each share is read only once; null means nothing was started.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    @Test
    fun startShowsNameCountsCreatedCoursesAndUploads() {
        val activity = start()
        assertEquals("Asha Rao", activity.text(R.id.name))
        assertEquals("Followers: 2", activity.text(R.id.followers))
        assertEquals("Following: 1 · Courses created: 2 · Uploads: 2", activity.text(R.id.counts))
        assertEquals("Created courses:\nMendelian Genetics\nBacterial Growth", activity.text(R.id.created_courses))
        assertEquals("Uploaded:\nPCR Basics (video)\nGram Staining Notes (doc)", activity.text(R.id.uploads))
        // The test expects Ravi to follow Asha already, so the Backend's userInfo answers
        // following=true.
        assertEquals("Unfollow", activity.text(R.id.follow))
    }

    @Test
    fun aCategoryButtonShowsThatCategorysCourses() {
        val activity = start()
        val categories = activity.findViewById<LinearLayout>(R.id.categories)
        assertEquals(listOf("Genetics", "Microbiology"), (0 until categories.childCount).map { (categories.getChildAt(it) as Button).text })
        categories.getChildAt(0).performClick()
        waitFor { activity.text(R.id.category_courses).isNotEmpty() }
        assertEquals("Mendelian Genetics\nPopulation Genetics", activity.text(R.id.category_courses))
    }

    @Test
    fun followThenUnfollowShowsTheStateAndCount() {
        val activity = start()
        // The Backend toggles the follow pair. This click removes Ravi's follow, dropping the
        // followers count from 2 to 1, and the next click adds it back.
        activity.findViewById<Button>(R.id.follow).performClick()
        waitFor { activity.text(R.id.follow) == "Follow" }
        assertEquals("Followers: 1", activity.text(R.id.followers))
        activity.findViewById<Button>(R.id.follow).performClick()
        waitFor { activity.text(R.id.follow) == "Unfollow" }
        assertEquals("Followers: 2", activity.text(R.id.followers))
    }

    @Test
    fun compareClickLogsTheComparisonEvent() {
        start().findViewById<Button>(R.id.compare).performClick()
        // This is checked right after the click with no wait, so the event must be logged during
        // the click itself.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("OtherProfile_Comparison_click") })
    }

    @Test
    fun inviteFetchesCachesAndSharesTheCouponCode() {
        val activity = start()
        activity.findViewById<Button>(R.id.invite).performClick()
        var text: String? = null
        // Polls sharedText and keeps the first non-null result, because each call consumes the
        // started activity.
        waitFor("the share") { sharedText()?.also { text = it } != null }
        // The Backend makes the code from the first four letters of the caller's name,
        // upper-cased, followed by the caller's id; a name starting with Ravi and id 2 gives
        // RAVI2.
        assertTrue(text!!.endsWith("referrer=RAVI2"))
        // The fetched code must be cached under user_coupon_code for later invites.
        assertEquals("RAVI2", activity.defaultSharedPref.getString("user_coupon_code", ""))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("Otherprofile_invite_friend_click") })
    }

    @Test
    fun inviteWithACachedCodeSharesWithoutARequest() {
        val activity = start()
        activity.defaultSharedPref.edit().putString("user_coupon_code", "CACHED9").commit()
        val requests = server.requestCount
        activity.findViewById<Button>(R.id.invite).performClick()
        // This is read with no wait, because a cached code must be shared at once.
        assertTrue(sharedText()!!.endsWith("referrer=CACHED9"))
        assertEquals(requests, server.requestCount)
    }

    @Test
    fun anUnknownTokenShowsSomethingWentWrong() {
        signIn("token-nobody")
        val intent = Intent().putExtra("userId", "1")
        val activity = Robolectric.buildActivity(NewCompProfileActivity::class.java, intent).setup().get()
        val wrong = activity.getString(R.string.something_went_wrong)
        // Both conditions are awaited so that all four start requests have reached the Backend and
        // got their 401 before the toast is reset.
        waitFor { ShadowToast.getTextOfLatestToast() == wrong && server.requestCount == 4 }
        // Reset so that the next wait needs a new toast, not the one left over from start.
        ShadowToast.reset()
        // the coupon code can't be fetched either
        activity.findViewById<Button>(R.id.invite).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == wrong }
        // No chooser may be started without a code.
        assertEquals(null, sharedText())
    }
}
