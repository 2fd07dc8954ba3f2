/*
 * Runs EditProfileActivityKot under Robolectric against a fresh Backend server for each test,
 * signed in as token-asha. An image reaches the activity in one of two ways: pick answers the
 * picker intent with a file Uri, or a test calls ImageCropResultHandler.onFileSelected directly to
 * skip picking and cropping. Results are read from toasts, the latest dialog, the server's request
 * count and the photos the Backend stored. Timing is tested by advancing the main looper rather
 * than by sleeping.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import com.valmerix.R
import com.valmerix.backend.Backend
import com.valmerix.signIn
import com.valmerix.waitFor
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityKotTest {

    @get:Rule
    val folder = TemporaryFolder()
    /**
     * JUnit builds a new test instance for each test, so each test gets its own Backend whose
     * follows and photos start fresh from the data file.
     */
    private val backend = Backend()
    private lateinit var server: MockWebServer
    private lateinit var activity: EditProfileActivityKot

    @Before
    fun setUp() {
        server = backend.start()
        signIn("token-asha")
        activity = Robolectric.buildActivity(EditProfileActivityKot::class.java).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Writes a 60×40 JPEG. newFile throws if photo.jpg already exists, so call this at most once
     * per test.
     */
    private fun jpeg(): File = folder.newFile("photo.jpg").also {
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }

    /** Clicks "change photo" and hands the file back as the picked image. */
    private fun pick(file: File) {
        activity.findViewById<Button>(R.id.change_photo).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun aPickedImageIsCroppedUploadedAndShown() {
        pick(jpeg())
        waitFor { ShadowToast.getTextOfLatestToast() == "Profile photo updated" }
        // The kept crop must have the same length as the bytes the Backend stored for user 1,
        // which ties the upload to the cropped file.
        val sent = activity.selectedImageFile!!
        assertEquals(sent.length(), backend.photos[1]!!.second.size.toLong())
        assertTrue(sent.name, backend.photos[1]!!.first.matches(Regex("crop\\d+jpg")))
        val photo = activity.findViewById<ImageView>(R.id.profile_photo).drawable
        // The 60×40 source must come out 40×40, a square the size of its shorter side.
        assertEquals(40, photo.intrinsicWidth)
        assertEquals(40, photo.intrinsicHeight)
    }

    @Test
    fun aCroppedFileOver2048KbIsRefused() {
        // 2049 × 1024 = 2,098,176 bytes, one KB past the 2048 KB limit.
        val big = folder.newFile("big.jpg").apply { writeBytes(ByteArray(2049 * 1024)) }
        ImageCropResultHandler(activity).onFileSelected(arrayListOf(big))
        assertEquals("The image size should be less than 2 MB to upload.", ShadowToast.getTextOfLatestToast())
        // Eleven seconds outlasts both the 3 s loading delay and the upload timeout seen in the
        // last test, so a late request or dialog would be caught here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(0, server.requestCount)
        assertNull(latestDialog())
    }

    @Test
    fun aNullOrEmptyCropResultClearsTheSelectionAndUploadsNothing() {
        activity.selectedImageFile = jpeg()
        ImageCropResultHandler(activity).onFileSelected(arrayListOf())
        assertNull(activity.selectedImageFile)
        ImageCropResultHandler(activity).onFileSelected(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aFailedCropOrARefusedUploadShowsTheDialogWithOkay() {
        pick(File(folder.root, "missing.jpg"))
        val dialog = latestDialog()!!
        assertTrue(shadowOf(dialog).message.startsWith("Cropping picture failed with error:"))
        assertEquals("Okay", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(0, server.requestCount)

        // No Backend user has this token, so every call gets a 401 carrying the message "unknown
        // token", which the dialog must then show.
        signIn("token-nobody")
        pick(jpeg())
        waitFor { latestDialog() != dialog }
        assertEquals("unknown token", shadowOf(latestDialog()).message)
        assertNull(backend.photos[1])
    }

    @Test
    fun theLoadingDialogShowsOnlyAfterThreeSecondsWithoutAnAnswer() {
        // No dispatcher is set, so this server takes its one queued request and never answers it.
        val silent = MockWebServer().apply { enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)); start() }
        // This is set after the activity was built, so the test relies on the URL being read when
        // each request is made.
        System.setProperty("api.base.url", silent.url("/").toString())
        ImageCropResultHandler(activity).onFileSelected(arrayListOf(jpeg()))
        val looper = shadowOf(Looper.getMainLooper())
        // At 2.9 s there must be no dialog yet; 0.2 s more reaches 3.1 s, just past the 3 s delay.
        looper.idleFor(Duration.ofMillis(2900))
        assertNull(latestDialog())
        looper.idleFor(Duration.ofMillis(200))
        assertEquals("Loading…", shadowOf(latestDialog()).message)
        assertTrue(latestDialog()!!.isShowing)
        // At 10.1 s in total the dialog must be gone and the upload_too_long toast shown, which
        // puts the timeout between 3.1 and 10.1 s.
        looper.idleFor(Duration.ofSeconds(7))
        assertFalse(latestDialog()!!.isShowing)
        assertEquals(activity.getString(R.string.upload_too_long), ShadowToast.getTextOfLatestToast())
        silent.shutdown()
    }
}
