/*
 * Provides two runnables that the scheduling task posts in sequence: one writes a keyed state
 * value into the app's own content provider as a file-type record, the other asks the current
 * ServiceController to stop its service. They share no state beyond the static provider URI, which
 * each FileRecordUpdateTask constructor resets from the context's package name.
 */
package com.weldevia.virtual.helper.singleton;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.weldevia.virtual.client.ClientConstants;
import com.weldevia.virtual.server.service.ServiceController;

public class ServiceTasks {
    private static final String TAG = "I1ll1lIIllll1";
    public static class FileRecordUpdateTask implements Runnable {

        private static final int TYPE_FILE = 2;

        public static Uri contentUri;
        private static String COLUMN_VALUE = "value";
        private static String COLUMN_KEY = "key";
        private static String COLUMN_TYPE = "type";
        private static String COLUMN_FILE_NAME = "file_name";


        Context context;
        int state;
        String key;
        // currentState is accepted but not used
        public FileRecordUpdateTask(int state, Context context, int currentState, String key) {
            this.context = context;
            this.state = state;
            this.key = key;
            // Static field: the most recently constructed task decides the URI that every instance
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
                // The provider receives type 2, the key, the state value and the fixed record file
                // name with no selection; exceptions are only printed, never rethrown.
                getResolver().update(contentUri, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static class StopServiceTask implements  Runnable{
        Context context;
        boolean forceStop;

        public StopServiceTask(Context context, boolean forceStop) {
            this.context = context;
            this.forceStop = forceStop;
        }

        @Override
        public void run() {
            ServiceController controller = ServiceController.get();
            // When ServiceController.get() yields null, the stop request is dropped without any
            // error.
            if(controller != null){
                controller.stopService(forceStop);
            }
        }
    }

}
