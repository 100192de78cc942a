/*
 * Builds runnables that record a keyed state value through the app's own content provider and then
 * stop a service. ScheduleTasksTask queues a record update and then a service stop on the current
 * thread's looper; RecordUpdateTask does the same provider update directly.
 */
package com.weldevia.virtual.helper.singleton;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.weldevia.virtual.client.ClientConstants;

public class ContentTasks {

    private static final String TAG = "IIll11IIII";

    public static class ScheduleTasksTask implements Runnable{

        Context context;
        String key;
        int state;

        public ScheduleTasksTask(Context context, String key, int value) {
            this.context = context;
            this.key = key;
            state = value;
        }

        @Override
        public void run() {
            // new Handler() binds to the calling thread's looper, so run must execute on a thread
            // that has one; both posts go to that same queue and run in order, the record update
            // before the stop, with any non-zero state forcing the stop.
            new Handler().post(new ServiceTasks.FileRecordUpdateTask(state,
                    context, 0, key));
            new Handler().post(new ServiceTasks.StopServiceTask(context, state != 0));
        }
    }

    public static class RecordUpdateTask implements Runnable{

        private static final int TYPE_FILE = 2;

        public static Uri contentUri;
        private static String COLUMN_VALUE = "value";
        private static String COLUMN_KEY = "key";
        private static String COLUMN_TYPE = "type";
        private static String COLUMN_FILE_NAME = "file_name";


        Context context;
        String key;
        int state;
        public RecordUpdateTask(Context context, String key, int state) {
            this.context = context;
            this.key = key;
            this.state = state;
            // contentUri is static, so each new task overwrites the URI that every instance
            // updates.
            contentUri = Uri.parse("content://" + context.getPackageName() + ClientConstants.PROVIDER_SUFFIX);
        }

        private ContentResolver getResolver(){
            return this.context.getContentResolver();
        }

        @Override
        public void run() {
            updateRecord(key, state, ClientConstants.RECORD_FILE_NAME);
        }

        public void updateRecord(String key, int value, String archivePath) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TYPE, TYPE_FILE);
            contentValues.put(COLUMN_KEY, key);
            contentValues.put(COLUMN_VALUE, value);
            contentValues.put(COLUMN_FILE_NAME, archivePath);
            try {
                // Null selection and arguments leave row matching to the provider; any failure is
                // printed and swallowed, so callers never learn whether a row changed.
                getResolver().update(contentUri, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
