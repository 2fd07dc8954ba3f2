/*
 * Serves the courses table of offline_courses.db through a content provider under the authority
 * com.valmerix.gatebiotech. A URI addresses either the whole table, where the caller's selection
 * is used, or courses/<key>, where the selection is replaced by course_id=? bound to the last
 * segment parsed as a number. Inserts need course_id, course_string and course_date. Updates only
 * need those columns to be non-null when sent. Successful writes call notifyChange on the request
 * URI, which query registers on every cursor it returns.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class CourseProvider extends ContentProvider {

    private static final int COURSES_MATCH = 100;//content://com.valmerix.gatebiotech/courses
    private static final int COURSE_ID = 101;  //content://com.valmerix.gatebiotech/courses/*

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.valmerix.gatebiotech", "courses", COURSES_MATCH);
        uriMatcher.addURI("com.valmerix.gatebiotech", "courses" + "/*", COURSE_ID);
    }
    /**
     * Assigned in onCreate and read by every method below, so it is null until the system has
     * created the provider.
     */
    public CourseDbHelper dbHelper;

    @Override
    public final boolean onCreate() {
        Log.e("appstart", " CourseDbHelper");
        // The database file name and version number are fixed here and passed to CourseDbHelper
        // together with the context.
        dbHelper = new CourseDbHelper(getContext(), "offline_courses.db", null, 4);
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;

        int match = uriMatcher.match(uri);
        switch (match) {
            case COURSES_MATCH:
                cursor = database.query("courses", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case COURSE_ID:
                // ContentUris.parseId reads the last segment as a long, so the segment must be a
                // decimal number: courses/42 binds '42' and courses/007 binds '7'. A segment such
                // as courses/abc still matches the pattern, but parseId throws
                // NumberFormatException.
                selection = "course_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("courses", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }



    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        int match = uriMatcher.match(uri);
        long newId ;

        // Only the whole-table URI accepts inserts; courses/<key> reaches the exception after the
        // switch.
        switch (match) {
            case COURSES_MATCH:
                // All three required columns are checked before the writable database is opened,
                // so a missing or null field throws without touching the database.
                String courseId = contentValues.getAsString("course_id");
                if(courseId==null)
                    throw new IllegalArgumentException("Course requires a course id");

                String courseString = contentValues.getAsString("course_string");
                if(courseString==null)
                    throw new IllegalArgumentException("Course requires data string");

                String date = contentValues.getAsString("course_date");
                if(date==null)
                    throw new IllegalArgumentException("Course requires a date");

                SQLiteDatabase database = dbHelper.getWritableDatabase();
                newId = database.insert("courses", null, contentValues);
                // SQLiteDatabase.insert returns -1 when the row is rejected; the provider then
                // logs and returns null, and no notification is sent.
                if (newId == -1) {
                    // If the row ID is -1, then there was an error with insertion.
                    Log.e("CourseProvider", "Failed to insert row for " + uri);
                    return null;
                }
                // once we know the ID of the new row in the table,
                // return the new URI with its course id appended to the end of it
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI ends in the course_id text rather than the row id, for example
                // courses/42, which query, update and delete resolve back through parseId.
                return Uri.withAppendedPath(uri, courseId);
        }
        throw new IllegalArgumentException("Insertion is not supported for " + uri);
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case COURSES_MATCH:
                return updateCourse(uri, contentValues, selection, selectionArgs);
            // The caller's selection is discarded and replaced by a course_id match on the parsed
            // segment, with the same numeric rule as in query.
            case COURSE_ID:
                selection = "course_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateCourse(uri, contentValues, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Checks each of course_id, course_string and course_date only if it is present, and a present
     * one must not be null. An empty set returns 0 before the database is opened, and notifyChange
     * runs only when SQLite reports at least one changed row.
     */
    public final int updateCourse(
            Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {


        if (contentValues.containsKey("course_id")) {
            String courseId = contentValues.getAsString("course_id");
            if (courseId == null) {
                throw new IllegalArgumentException("Course requires a course id");
            }
        }

        if (contentValues.containsKey("course_string")) {
            String courseString = contentValues.getAsString("course_string");
            if (courseString == null) {
                throw new IllegalArgumentException("Course requires data string");
            }
        }
        if (contentValues.containsKey("course_date")) {
            String date = contentValues.getAsString("course_date");
            if (date == null) {
                throw new IllegalArgumentException("Course requires a date");
            }
        }

        if (contentValues.size() == 0) {
            return 0;
        }

        // Otherwise, get writeable database to update the data
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update("courses", contentValues, selection, selectionArgs);

        // If 1 or more rows were updated, then notify all listeners that the data at the
        // given URI has changed
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Get writeable database
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);
        int rowsDeleted ;
        switch (match) {
            // A null selection passes through to SQLiteDatabase.delete, which then clears every
            // course.
            case COURSES_MATCH:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("courses", selection, selectionArgs);
                break;
            case COURSE_ID:
                // Delete a single row given by the ID in the URI
                selection = "course_id" + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("courses", selection, selectionArgs);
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
     * The table URI maps to a vnd.android.cursor.dir type and courses/<key> to
     * vnd.android.cursor.item. Anything else throws IllegalStateException.
     */
    @Override
    public final String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case COURSES_MATCH:
                return "vnd.android.cursor.dir/com.valmerix.gatebiotech/courses";
            case COURSE_ID:
                return "vnd.android.cursor.item/com.valmerix.gatebiotech/courses";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }
}
