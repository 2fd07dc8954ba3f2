/*
 * Opens MyPurchasesActivityK with a catId extra against the Backend, signed in as token-asha. It
 * reads the packages text once that text stops showing the loading string, and it checks the line
 * that the FirebaseAnalytics class here writes to the log.
 */
package com.valmerix.ui.activities

import android.content.Intent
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyPurchasesActivityKTest {

    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = Backend().start()
        signIn("token-asha")
    }

    @After
    fun tearDown() = server.shutdown()

    private fun packagesShown(catId: String): String {
        // Each call builds a new activity, so each test sees only the request for its own
        // category.
        val activity = Robolectric.buildActivity(MyPurchasesActivityK::class.java, Intent().putExtra("catId", catId)).setup().get()
        val packages = activity.findViewById<TextView>(R.id.packages)
        val loading = activity.getString(R.string.loading)
        waitFor { packages.text != loading }
        return packages.text.toString()
    }

    @Test
    fun showsThePackagesOfTheCategoryAndLogsTheEvent() {
        assertEquals("Genetics Together (₹799)\nMendelian Genetics\nPopulation Genetics", packagesShown("10"))
        // single() fails unless exactly one analytics event was logged.
        val event = ShadowLog.getLogsForTag("FirebaseAnalytics").single().msg
        // The sign-in token must not appear among the logged parameters.
        assertTrue(event, event.startsWith("MyPurchaseActivityK") && "apiName=apiCallForBuyTogetherPackageNew" in event && "catId=10" in event && "token-asha" !in event)
    }

    @Test
    fun aCategoryWithNoPackageSaysSo() {
        // The Backend filters packages by catId, so a category that has none comes back as an
        // empty items list.
        assertEquals("No package for this category yet.", packagesShown("12"))
    }
}
