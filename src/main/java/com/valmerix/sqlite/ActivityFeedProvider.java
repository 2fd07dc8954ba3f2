package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Content provider over three tables of saved_activity_feed.db: offline_feed, offline_doc_video
 * and offline_question. Each table has a collection URI and an item URI whose last segment is read
 * as the row's _id.
 */
public class ActivityFeedProvider extends ContentProvider {

    public ActivityFeedDbHelper dbHelper;

    private static final int SAVED_FEED_MATCH = 100;//content://com.valmerix.gatebiotechactivity_feed/activity_feed_offline
   
    private static final int SAVED_DOCVIDEO_MATCH = 300;//content://com.valmerix.gatebiotechactivity_feed/timeline_doc_video

    private static final int TIMELINE_QUESTION_MATCH = 500;//content://com.valmerix.gatebiotechactivity_feed/timeline_question

    /**
     * Match codes only need to be unique within this matcher. "#" accepts one all-digit segment
     * and "*" accepts any one segment. A URI with an extra segment matches nothing, and every
     * method below then throws.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.valmerix.gatebiotechactivity_feed", "activity_feed_offline", SAVED_FEED_MATCH);
        uriMatcher.addURI("com.valmerix.gatebiotechactivity_feed", "activity_feed_offline" + "/*", 101);
        uriMatcher.addURI("com.valmerix.gatebiotechactivity_feed", "timeline_doc_video", SAVED_DOCVIDEO_MATCH);
        uriMatcher.addURI("com.valmerix.gatebiotechactivity_feed", "timeline_doc_video" + "/#", 301);
        uriMatcher.addURI("com.valmerix.gatebiotechactivity_feed", "timeline_question", TIMELINE_QUESTION_MATCH);
        uriMatcher.addURI("com.valmerix.gatebiotechactivity_feed", "timeline_question" + "/#", 501);
    }

    @Override
    public final boolean onCreate() {
        Log.e("appstart", " ActivityFeedDbHelper");
        // The helper gets the file name saved_activity_feed.db and version 3. Nothing is read from
        // the database in this method.
        dbHelper = new ActivityFeedDbHelper(getContext(), "saved_activity_feed.db", null, 3);
        return true;
    }

    /**
     * On item URIs the caller's selection and arguments are thrown away and replaced with "_id=?".
     * For example, timeline_question/42 queries offline_question with the argument {"42"}. Unknown
     * URIs throw IllegalArgumentException.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor;

        int match = uriMatcher.match(uri);

        switch (match) {
            case SAVED_FEED_MATCH:
                cursor = database.query("offline_feed", projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case 101:
                selection = "_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("offline_feed", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case SAVED_DOCVIDEO_MATCH:
                cursor = database.query("offline_doc_video", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 301:
                selection = "_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("offline_doc_video", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case TIMELINE_QUESTION_MATCH:
                cursor = database.query("offline_question", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 501:
                selection = "_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("offline_question", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Set the notification URI on the cursor so that we know what to be notified about
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }



    /**
     * Each table needs its data column (feed_data, doc_video_data or question_data) as a non-null
     * string, or the call throws IllegalArgumentException. Only collection URIs accept inserts.
     * Item URIs fall through the switch to the exception at the end.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long newId ;

        switch (match) {
            case SAVED_FEED_MATCH:
                String data = contentValues.getAsString("feed_data");
                if(data==null)
                    throw new IllegalArgumentException("feed requires data");
                newId = database.insert("offline_feed", null, contentValues);
                // SQLiteDatabase.insert returns -1 when the row was not written. The caller then
                // gets null and no change notification is sent.
                if (newId == -1) {
                    Log.e("ActivityFeedProvider", "Failed to insert row for " + uri);
                    return null;
                }
                // Notify all listeners that the data at the given URI has changed
                getContext().getContentResolver().notifyChange(uri, null);
                // The result is the collection URI plus the new row id. For example, row 12 gives
                // activity_feed_offline/12, which matches code 101 and selects _id 12.
                return ContentUris.withAppendedId(uri, newId);
            case SAVED_DOCVIDEO_MATCH:
                data = contentValues.getAsString("doc_video_data");
                if(data==null)
                    throw new IllegalArgumentException("timeline requires data");
                newId = database.insert("offline_doc_video", null, contentValues);
                if (newId == -1) {
                    Log.e("ActivityFeedProvider", "Failed to insert row for " + uri);
                    return null;
                }
                // Notify all listeners that the data at the given URI has changed
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, newId);
            case TIMELINE_QUESTION_MATCH:
                data = contentValues.getAsString("question_data");
                if(data==null)
                    throw new IllegalArgumentException("timeline requires data");
                newId = database.insert("offline_question", null, contentValues);
                if (newId == -1) {
                    Log.e("ActivityFeedProvider", "Failed to insert row for " + uri);
                    return null;
                }
                // Notify all listeners that the data at the given URI has changed
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, newId);
        }
        throw new IllegalArgumentException("Insertion is not supported for " + uri);
    }

    /**
     * On item URIs the id in the path replaces any selection the caller passed, so only that row
     * can be updated.
     */
    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case SAVED_FEED_MATCH:
                return updateFeed(uri, contentValues, selection, selectionArgs);
            case 101:
                // Extract out the ID from the URI,
                // so we know which row to update. Selection will be "_id=?" and selection
                // arguments will be a String array containing the actual ID.
                selection = "_id"+ "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateFeed(uri, contentValues, selection, selectionArgs);
            case SAVED_DOCVIDEO_MATCH:
                return updateDocVideo(uri, contentValues, selection, selectionArgs);
            case 301:
                // Extract out the ID from the URI,
                // so we know which row to update. Selection will be "_id=?" and selection
                // arguments will be a String array containing the actual ID.
                selection = "_id"+ "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateDocVideo(uri, contentValues, selection, selectionArgs);
            case TIMELINE_QUESTION_MATCH:
                return updateQuestion(uri, contentValues, selection, selectionArgs);
            case 501:
                selection = "_id"+ "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateQuestion(uri, contentValues, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * feed_data may be left out, but if it is present it must not be null. This check runs before
     * the empty test below, so values holding only feed_data=null throw instead of returning 0.
     */
    public final int updateFeed(
            Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        if (contentValues.containsKey("feed_data")) {
            String feedData = contentValues.getAsString("feed_data");
            if (feedData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }
        // An empty ContentValues returns 0 without asking for a writable database and without
        // notifying observers.
        if (contentValues.size() == 0) {
            return 0;
        }

        // Otherwise, get writeable database to update the data
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update("offline_feed", contentValues, selection, selectionArgs);

        // If 1 or more rows were updated, then notify all listeners that the data at the
        // given URI has changed
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Same rules as updateFeed, applied to doc_video_data on offline_doc_video. An absent key
     * passes and an explicit null throws.
     */
    public final int updateDocVideo(
            Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        if (contentValues.containsKey("doc_video_data")) {
            String docVideo = contentValues.getAsString("doc_video_data");
            if (docVideo == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }
        if (contentValues.size() == 0) {
            return 0;
        }

        // Otherwise, get writeable database to update the data
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update("offline_doc_video", contentValues, selection, selectionArgs);

        // If 1 or more rows were updated, then notify all listeners that the data at the
        // given URI has changed
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
    /**
     * Same rules as updateFeed, applied to question_data on offline_question. An absent key passes
     * and an explicit null throws.
     */
    public final int updateQuestion(
            Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        if (contentValues.containsKey("question_data")) {
            String questionData = contentValues.getAsString("question_data");
            if (questionData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }
        if (contentValues.size() == 0) {
            return 0;
        }

        // Otherwise, get writeable database to update the data
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update("offline_question", contentValues, selection, selectionArgs);

        // If 1 or more rows were updated, then notify all listeners that the data at the
        // given URI has changed
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * On collection URIs a null selection deletes every row in the table. Observers are notified
     * only when at least one row was removed.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Get writeable database
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);
        int rowsDeleted ;
        switch (match) {
            case SAVED_FEED_MATCH:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("offline_feed", selection, selectionArgs);
                break;
            case 101:
                // Delete a single row given by the ID in the URI
                selection = "_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("offline_feed", selection, selectionArgs);
                break;
            case SAVED_DOCVIDEO_MATCH:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("offline_doc_video", selection, selectionArgs);
                break;
            case 301:
                // Delete a single row given by the ID in the URI
                selection = "_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("offline_doc_video", selection, selectionArgs);
                break;
            case TIMELINE_QUESTION_MATCH:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("offline_question", selection, selectionArgs);
                break;
            case 501:
                // Delete a single row given by the ID in the URI
                selection = "_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("offline_question", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
        // If 1 or more rows were deleted, then notify all listeners that the data at the
        // given URI has changed
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Return the number of rows deleted
        return rowsDeleted;
    }

    /**
     * Collection codes map to vnd.android.cursor.dir types and item codes map to
     * vnd.android.cursor.item types. Any other URI throws IllegalStateException instead of
     * returning null.
     */
    @Override
    public final String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case SAVED_FEED_MATCH:
                return "vnd.android.cursor.dir/com.valmerix.gatebiotechactivity_feed/activity_feed_offline";
            case 101:
                return "vnd.android.cursor.item/com.valmerix.gatebiotechactivity_feed/activity_feed_offline";
            case SAVED_DOCVIDEO_MATCH:
                return "vnd.android.cursor.dir/com.valmerix.gatebiotechactivity_feed/timeline_doc_video";
            case 301:
                return "vnd.android.cursor.item/com.valmerix.gatebiotechactivity_feed/timeline_doc_video";
            case TIMELINE_QUESTION_MATCH:
                return "vnd.android.cursor.dir/com.valmerix.gatebiotechactivity_feed/timeline_question";
            case 501:
                return "vnd.android.cursor.item/com.valmerix.gatebiotechactivity_feed/timeline_question";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }
}
