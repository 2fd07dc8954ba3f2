/*
 * Exercises the course, content page and activity feed providers through the application's
 * ContentResolver under Robolectric. The tests insert through list URIs, then read, update, type
 * and delete through item URIs whose last segment selects a row. They also check that bad values
 * or unknown paths throw IllegalArgumentException and leave stored rows unchanged.
 */
package com.valmerix.sqlite

import android.content.ContentValues
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {

    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    private val courses = Uri.parse("content://com.valmerix.gatebiotech/courses")
    private val pages = Uri.parse("content://com.valmerix.gatebiotechcontent_page")
    private val feed = Uri.parse("content://com.valmerix.gatebiotechactivity_feed")

    /**
     * put accepts a null String, so a pair with null stores the key with a null value, unlike
     * leaving the pair out.
     */
    private fun values(vararg pairs: Pair<String, String?>) =
        ContentValues().apply { pairs.forEach { put(it.first, it.second) } }

    /**
     * Returns the column's value from each row in cursor order; a null cursor fails the test.
     */
    private fun read(uri: Uri, column: String) = resolver.query(uri, null, null, null, null)!!.use { cursor ->
        List(cursor.count) { cursor.moveToNext(); cursor.getString(cursor.getColumnIndexOrThrow(column)) }
    }

    /**
     * withAppendedPath appends the text as an encoded path, so a slash in it adds more than one
     * segment, as in courses.at("7/extra").
     */
    private fun Uri.at(path: String) = Uri.withAppendedPath(this, path)

    @Test
    fun courseProviderInsertsQueriesUpdatesAndDeletes() {
        val course = resolver.insert(courses, values("course_id" to "42", "course_string" to "{\"title\":\"Genetics\"}", "course_date" to "2026-12-01"))!!
        assertEquals(listOf("2026-12-01"), read(course, "course_date"))
        // courses/0042 is read as the number 42
        assertEquals(listOf("{\"title\":\"Genetics\"}"), read(courses.at("0042"), "course_string"))
        // Update and delete return the number of changed rows, here the one course inserted above.
        assertEquals(1, resolver.update(courses.at("42"), values("course_date" to "2026-12-12"), null, null))
        assertEquals(listOf("2026-12-12"), read(courses.at("42"), "course_date"))
        // List URIs are typed as vnd.android.cursor.dir and item URIs as vnd.android.cursor.item,
        // each followed by authority and path.
        assertEquals("vnd.android.cursor.dir/com.valmerix.gatebiotech/courses", resolver.getType(courses))
        assertEquals("vnd.android.cursor.item/com.valmerix.gatebiotech/courses", resolver.getType(courses.at("42")))
        assertEquals(1, resolver.delete(courses.at("42"), null, null))
        assertEquals(emptyList<String>(), read(courses, "course_id"))
    }

    @Test
    fun contentPageProviderKeepsPagesDiscussionsAndQuestions() {
        val content = pages.at("content_page_offline")
        // content_id values are text, so the item path abc-12 selects the page by that id rather
        // than by a number.
        val page = resolver.insert(content, values("content_id" to "abc-12", "content_page_data" to "page"))!!
        assertEquals(listOf("page"), read(page, "content_page_data"))
        assertEquals(1, resolver.update(content.at("abc-12"), values("content_page_data" to "page 2"), null, null))
        assertEquals(listOf("page 2"), read(content, "content_page_data"))
        assertEquals("vnd.android.cursor.item/com.valmerix.gatebiotechcontent_page/content_page_offline", resolver.getType(content.at("abc-12")))
        assertEquals(1, resolver.delete(content.at("abc-12"), null, null))
        assertEquals(emptyList<String>(), read(content, "content_id"))

        val discuss = pages.at("discuss_offline")
        val list = resolver.insert(discuss, values("list_name" to "recent", "list_data" to "[1,2]"))!!
        // a list renamed without its data keeps the data
        assertEquals(1, resolver.update(list, values("list_name" to "latest"), null, null))
        assertEquals(listOf("[1,2]"), read(discuss.at("latest"), "list_data"))
        assertEquals(1, resolver.delete(discuss.at("latest"), null, null))

        val questions = pages.at("questions_offline")
        val question = resolver.insert(questions, values("post_id" to "p7", "post_data" to "why?"))!!
        // Inserting notifies observers of the questions list URI, not of the new item URI.
        assertEquals(questions, shadowOf(resolver).notifiedUris.last().uri)
        assertEquals(1, resolver.update(question, values("post_data" to "how?"), null, null))
        assertEquals(listOf("how?"), read(questions.at("p7"), "post_data"))
        assertEquals("vnd.android.cursor.dir/com.valmerix.gatebiotechcontent_page/questions_offline", resolver.getType(questions))
        assertEquals("vnd.android.cursor.item/com.valmerix.gatebiotechcontent_page/questions_offline", resolver.getType(questions.at("p7")))
        // A delete on the list URI with no selection removes every row of that table, here the
        // single question.
        assertEquals(1, resolver.delete(questions, null, null))
    }

    @Test
    fun activityFeedProviderKeepsFeedDocVideosAndQuestions() {
        // Each feed path is paired with the data column of one ActivityFeedDbHelper table, and all
        // three get the same round trip.
        for ((path, column) in listOf("activity_feed_offline" to "feed_data", "timeline_doc_video" to "doc_video_data", "timeline_question" to "question_data")) {
            val item = resolver.insert(feed.at(path), values(column to "saved"))!!
            assertEquals(listOf("saved"), read(item, column))
            assertEquals(1, resolver.update(item, values(column to "edited"), null, null))
            assertEquals(listOf("edited"), read(feed.at(path), column))
            assertEquals("vnd.android.cursor.item/com.valmerix.gatebiotechactivity_feed/$path", resolver.getType(item))
            assertEquals(1, resolver.delete(item, null, null))
            assertEquals(emptyList<String>(), read(feed.at(path), column))
        }
    }

    @Test
    fun aMissingOrNullRequiredValueThrowsBeforeAnythingIsWritten() {
        // A course without course_date is rejected, and the read that follows shows that no
        // partial row was stored.
        assertThrows(IllegalArgumentException::class.java) {
            resolver.insert(courses, values("course_id" to "1", "course_string" to "x"))
        }
        assertEquals(emptyList<String>(), read(courses, "course_id"))
        resolver.insert(pages.at("discuss_offline"), values("list_name" to "recent", "list_data" to "[1]"))
        assertThrows(IllegalArgumentException::class.java) {
            // Setting list_data to null on an existing list throws, and the stored [1] is kept.
            resolver.update(pages.at("discuss_offline/recent"), values("list_data" to null), null, null)
        }
        assertEquals(listOf("[1]"), read(pages.at("discuss_offline"), "list_data"))
        assertThrows(IllegalArgumentException::class.java) {
            resolver.insert(feed.at("timeline_question"), values("question_data" to null))
        }
        assertEquals(emptyList<String>(), read(feed.at("timeline_question"), "question_data"))
    }

    @Test
    fun emptyValuesUpdateNothing() {
        resolver.insert(courses, values("course_id" to "7", "course_string" to "x", "course_date" to "d"))
        // Empty ContentValues change no row and report 0 on each of the three providers' list
        // URIs, even though a course row exists.
        assertEquals(0, resolver.update(courses, ContentValues(), null, null))
        assertEquals(0, resolver.update(pages.at("content_page_offline"), ContentValues(), null, null))
        assertEquals(0, resolver.update(feed.at("activity_feed_offline"), ContentValues(), null, null))
        assertEquals(listOf("x"), read(courses.at("7"), "course_string"))
    }

    @Test
    fun anUnknownUriThrows() {
        // An extra segment after an item id, here 7/extra, matches no known path.
        assertThrows(IllegalArgumentException::class.java) { resolver.query(courses.at("7/extra"), null, null, null, null) }
        // Insert accepts only list URIs, so the content page item path abc is refused even though
        // update and delete take such paths.
        assertThrows(IllegalArgumentException::class.java) { resolver.insert(pages.at("content_page_offline/abc"), values("content_id" to "a", "content_page_data" to "b")) }
        // A non-numeric segment after timeline_doc_video is refused, unlike the text ids of the
        // content page paths.
        assertThrows(IllegalArgumentException::class.java) { resolver.delete(feed.at("timeline_doc_video/abc"), null, null) }
    }
}
