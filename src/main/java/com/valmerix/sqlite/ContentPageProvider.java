/*
 * Exposes three offline SQLite tables (offline_content, offline_discuss_list and
 * offline_question_list) through a content provider under the authority
 * com.valmerix.gatebiotechcontent_page. Every call first runs the URI through the static
 * uriMatcher. A list URI passes the caller's selection straight to its table. A URI with a
 * trailing segment replaces any caller selection with an equality test on that table's key column
 * (content_id, _id, list_name or post_id), bound to the segment. All work goes through the
 * dbHelper built in onCreate. Writes that change rows call notifyChange on the request URI, and
 * query registers that same URI on each cursor it returns.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ContentPageProvider extends ContentProvider {

    /**
     * Built in onCreate and shared by every operation, so it is null until the system has created
     * the provider; each call asks it for a readable or writable database as needed.
     */
    public ContentPageDbHelper dbHelper;

    private static final int CONTENT_PAGE = 200;//content://com.valmerix.gatebiotechcontent_page/content_page_offline
    private static final int CONTENT_PAGE_LINK = 201; //content://com.valmerix.gatebiotechcontent_page/content_page_offline/*
    private static final int CONTENT_PAGE_ID = 202;  //content://com.valmerix.gatebiotechcontent_page/content_page_offline/#

    private static final int DISCUSSION_LIST = 400; //content://com.valmerix.gatebiotechcontent_page/discuss_offline
    private static final int DISCUSSION_LINK = 402; //content://com.valmerix.gatebiotechcontent_page/discuss_offline/*

    private static final int QUESTION_LIST = 600; //content://com.valmerix.gatebiotechcontent_page/questions_offline
    private static final int QUESTION_ID = 601; //content://com.valmerix.gatebiotechcontent_page/questions_offline/*

    /**
     * Maps authority plus path to the codes above. match returns UriMatcher.NO_MATCH (-1) for
     * anything unregistered, which every switch below sends to its default branch and an
     * exception.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // A '*' matches one path segment of any text and a '#' one segment of digits, so a keyed
        // URI carries exactly one extra segment; discuss_offline/a/b matches nothing and is
        // rejected.
        uriMatcher.addURI("com.valmerix.gatebiotechcontent_page", "content_page_offline", CONTENT_PAGE);
        uriMatcher.addURI("com.valmerix.gatebiotechcontent_page", "content_page_offline" + "/*", CONTENT_PAGE_LINK);
        uriMatcher.addURI("com.valmerix.gatebiotechcontent_page", "content_page_offline" + "/#", CONTENT_PAGE_ID);
        uriMatcher.addURI("com.valmerix.gatebiotechcontent_page", "discuss_offline", DISCUSSION_LIST);
        uriMatcher.addURI("com.valmerix.gatebiotechcontent_page", "discuss_offline" + "/*", DISCUSSION_LINK);
        uriMatcher.addURI("com.valmerix.gatebiotechcontent_page", "questions_offline", QUESTION_LIST);
        uriMatcher.addURI("com.valmerix.gatebiotechcontent_page", "questions_offline" + "/*", QUESTION_ID);
    }

    @Override
    public final boolean onCreate() {
        Log.e("appstart", " ContentPageDbHelper");
        // Only the context is passed, so the database file name and version are settled inside
        // ContentPageDbHelper rather than here.
        dbHelper = new ContentPageDbHelper(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The readable database is fetched before the URI is matched, so even an unknown URI asks
        // for the database before the IllegalArgumentException below.
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor;

        int match = uriMatcher.match(uri);
        switch (match) {
            case CONTENT_PAGE:
                // For the CONTENT_PAGE code, query the offline content table directly with the given
                // projection, selection, selection arguments, and sort order. The cursor
                // could contain multiple rows of the offline content table.
                cursor = database.query("offline_content", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case CONTENT_PAGE_LINK:
                // The key comes from the path, not the caller: for content_page_offline/abc-12 any
                // passed selection is discarded, and the query becomes content_id=? with 'abc-12'
                // bound as an argument, which keeps the segment out of the SQL text.
                selection = "content_id" + "=?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                cursor = database.query("offline_content", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case CONTENT_PAGE_ID:
                //data id
                selection = "_id" + "=?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                cursor = database.query("offline_content", projection, selection, selectionArgs,
                        null, null, sortOrder);

                break;
            case DISCUSSION_LIST:

                cursor = database.query("offline_discuss_list", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case DISCUSSION_LINK:
                // Discussion lists are keyed by list_name, the same value insert appends to its
                // returned URI, so the discuss_offline/<name> handed back by insert reads that
                // list again here.
                selection = "list_name" + "=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                cursor = database.query("offline_discuss_list", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case QUESTION_LIST:
                cursor = database.query("offline_question_list", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case QUESTION_ID:
                // Questions are addressed by their post_id text, which matches the URI that insert
                // returns for QUESTION_LIST.
                selection = "post_id" + "=?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                cursor = database.query("offline_question_list", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Tying the cursor to the request URI means observers of the cursor are told when a later
        // insert, update or delete here calls notifyChange for that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        final int match = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String contentId,data;
        long newId ;

        Uri returnUri;
        // Only the three list URIs accept inserts; a keyed URI such as questions_offline/7 falls
        // to the default branch and throws.
        switch (match) {
            case CONTENT_PAGE:
                Log.e("deeplink"+match,"_____");
                // Both required columns are checked before the insert, and a missing or null value
                // throws. A failure inside SQLite instead returns null further down.
                contentId = contentValues.getAsString("content_id");
                if(contentId==null)
                    throw new IllegalArgumentException("Content requires a content id");
                 data = contentValues.getAsString("content_page_data");
                if(data==null)
                    throw new IllegalArgumentException("Content requires data");

                // SQLiteDatabase.insert returns -1 when the row is rejected, for example on a
                // constraint violation; the provider then logs and returns null without notifying
                // anyone.
                newId = database.insert("offline_content", null, contentValues);
                if (newId == -1) {
                    Log.e("ContentPageProvider", "Failed to insert row for " + uri);
                    return null;
                }
                // Notify all listeners that the data at the given URI has changed
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI appends the content id, the key of the item route, for example
                // content_page_offline/abc-12.
                returnUri = Uri.withAppendedPath(uri, contentId);
                break;
            case DISCUSSION_LIST:
                // As with content pages, the key column and its data column must both be present
                // and non-null before the row is written.
                String listName = contentValues.getAsString("list_name");
                if(listName==null)
                    throw new IllegalArgumentException("Content requires a guid");
                data = contentValues.getAsString("list_data");
                if(data==null)
                    throw new IllegalArgumentException("Content requires this field");

                newId = database.insert("offline_discuss_list", null, contentValues);
                if (newId == -1) {
                    Log.e("ContentPageProvider", "Failed to insert row for " + uri);
                    return null;
                }
                // Notify all listeners that the data at the given URI has changed
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI ends in the list name, for example discuss_offline/general,
                // which routes back through DISCUSSION_LINK to a list_name=? lookup.
                returnUri = Uri.withAppendedPath(uri, listName);
                break;

                case QUESTION_LIST:
                    String postId = contentValues.getAsString("post_id");
                    if(postId==null)
                        throw new IllegalArgumentException("Question requires a post id.");
                    data = contentValues.getAsString("post_data");
                    if(data==null)
                        throw new IllegalArgumentException("Question requires post data");

                    newId = database.insert("offline_question_list", null, contentValues);
                    if (newId == -1) {
                        Log.e("ContentPageProvider", "Failed to insert row for " + uri);
                        return null;
                    }
                    // Notify all listeners that the data at the given URI has changed
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The post id is appended instead of the SQLite row id held in newId, so a
                    // question inserted with post_id 55 comes back as questions_offline/55 and is
                    // found again by post_id='55'.
                    returnUri = Uri.withAppendedPath(uri, postId);
                    break;
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
        // Reached only from the three success branches; every other path has already returned null
        // or thrown.
        return returnUri;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        // Keyed URIs overwrite the caller's selection with the key column bound to the last
        // segment. All cases then share one helper per table, so bulk updates and single-row
        // updates get the same validation and notification.
        switch (match) {
            case CONTENT_PAGE:
                return updateContent(uri, contentValues, selection, selectionArgs);
            case CONTENT_PAGE_LINK:
                selection = "content_id" + "=?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                return updateContent(uri, contentValues, selection, selectionArgs);
            case CONTENT_PAGE_ID:
                selection = "_id" + "=?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                return updateContent(uri, contentValues, selection, selectionArgs);
            case DISCUSSION_LIST:
                return updateDiscussList(uri, contentValues, selection, selectionArgs);
            case DISCUSSION_LINK:
                selection = "list_name" + "=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                return updateDiscussList(uri, contentValues, selection, selectionArgs);
            case QUESTION_LIST:
                return updateQuestionList(uri, contentValues, selection, selectionArgs);
            case QUESTION_ID:
                selection = "post_id" + "=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                return updateQuestionList(uri, contentValues, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Checks only the columns the caller actually sent: content_id and content_page_data may be
     * left out, but if present they must not be null. For example, {content_page_data: "x"} passes
     * and writes one column, while {content_id: null} throws before the database is touched.
     */
    public final int updateContent(
            Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        if (contentValues.containsKey("content_id")) {
            String contentId = contentValues.getAsString("content_id");
            if (contentId == null) {
                throw new IllegalArgumentException("Content requires a guid");
            }
        }
        if (contentValues.containsKey("content_page_data")) {
            String data = contentValues.getAsString("content_page_data");
            if (data == null) {
                throw new IllegalArgumentException("Content requires this field");
            }
        }

        // With nothing to write, the method returns 0 without opening a writable database and
        // without notifying.
        if (contentValues.size() == 0) {
            return 0;
        }

        // Otherwise, get writeable database to update the data
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update("offline_content", contentValues, selection, selectionArgs);

        // If 1 or more rows were updated, then notify all listeners that the data at the
        // given URI has changed
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    /**
     * Uses the same rules for discussion lists: list_name and list_data must be non-null when
     * present, an empty set returns 0, and a change notification follows only a non-zero row
     * count.
     */
    public final int updateDiscussList(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String listName;
        if (contentValues.containsKey("list_name")) {
            listName = contentValues.getAsString("list_name");
            if (listName == null) {
                throw new IllegalArgumentException("list requires a name");
            }
        }
        if (contentValues.containsKey("list_data")) {
            String data = contentValues.getAsString("list_data");
            if (data == null) {
                throw new IllegalArgumentException("list requires data");
            }
        }
        if (contentValues.size() == 0) {
            return 0;
        }

        // Otherwise, get writeable database to update the data
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update("offline_discuss_list", contentValues, selection, selectionArgs);

        // If 1 or more rows were updated, then notify all listeners that the data at the
        // given URI has changed
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
    /**
     * Uses the same rules for the question list with post_id and post_data. The selection it
     * receives is either the caller's own or post_id=? as built by update.
     */
    public final int updateQuestionList(
            Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        if (contentValues.containsKey("post_id")) {
            String postId = contentValues.getAsString("post_id");
            if (postId == null) {
                throw new IllegalArgumentException("question requires a post id");
            }
        }
        if (contentValues.containsKey("post_data")) {
            String postData = contentValues.getAsString("post_data");
            if (postData == null) {
                throw new IllegalArgumentException("question requires post data");
            }
        }
        if (contentValues.size() == 0) {
            return 0;
        }
        // Otherwise, get writeable database to update the data
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update("offline_question_list", contentValues, selection,selectionArgs);

        // This helper also checks getContext() before notifying, so with no context it skips the
        // notification but still returns the row count.
        if (rowsUpdated != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    /**
     * A null selection on a list URI goes straight to SQLiteDatabase.delete, which then removes
     * every row of that table. Keyed URIs limit deletion to rows whose key column equals the last
     * segment.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Get writeable database
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);
        int rowsDeleted;
        switch (match) {
            case CONTENT_PAGE:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("offline_content", selection, selectionArgs);
                break;
            case CONTENT_PAGE_LINK:
                // Delete a single row given by the ID in the URI
                selection = "content_id" + "=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};

                rowsDeleted = database.delete("offline_content", selection, selectionArgs);
                break;
            case CONTENT_PAGE_ID:
                // Delete a single row given by the ID in the URI
                selection = "_id" + "=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};

                rowsDeleted = database.delete("offline_content", selection, selectionArgs);
                break;
            case DISCUSSION_LIST:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("offline_discuss_list", selection, selectionArgs);
                break;
            case DISCUSSION_LINK:
                // Delete a single row given by the ID in the URI
                selection = "list_name" + "=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};

                rowsDeleted = database.delete("offline_discuss_list", selection, selectionArgs);
                break;
            case QUESTION_LIST:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("offline_question_list", selection, selectionArgs);
                break;
            case QUESTION_ID:
                // Delete a single row given by the ID in the URI
                selection = "post_id" + "=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};

                rowsDeleted = database.delete("offline_question_list", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
        // If 1 or more rows were deleted, then notify all listeners that the data at the
        // given URI has changed
        if (rowsDeleted != 0) {
            // Listeners are told only when at least one row was removed, so deleting a key that
            // does not exist changes nothing and stays silent.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Return the number of rows deleted
        return rowsDeleted;
    }


    /**
     * List codes map to a vnd.android.cursor.dir type and keyed codes to vnd.android.cursor.item,
     * each naming the authority and path. An unmatched URI throws IllegalStateException instead of
     * returning null.
     */
    @Override
    public final String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case CONTENT_PAGE:
                return "vnd.android.cursor.dir/com.valmerix.gatebiotechcontent_page/content_page_offline";
            case CONTENT_PAGE_LINK:
                return "vnd.android.cursor.item/com.valmerix.gatebiotechcontent_page/content_page_offline";
            case CONTENT_PAGE_ID:
                return "vnd.android.cursor.item/com.valmerix.gatebiotechcontent_page/content_page_offline";
            case DISCUSSION_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatebiotechcontent_page/discuss_offline";
            case DISCUSSION_LINK:
                return "vnd.android.cursor.item/com.valmerix.gatebiotechcontent_page/discuss_offline";
            case QUESTION_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatebiotechcontent_page/questions_offline";
            case QUESTION_ID:
                return "vnd.android.cursor.item/com.valmerix.gatebiotechcontent_page/questions_offline";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }
}
