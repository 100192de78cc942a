package com.weldevia.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldevia.android.greendaohelper.table.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机已安装应用表（搜索用）
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "weldevia_apps.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_APP = "APP";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PKG_NAME = "PKG_NAME";
    private static final String COLUMN_INSTALLED = "INSTALLED";
    private static final String COLUMN_IS_RECOMMEND = "IS_RECOMMEND";
    private static final String COLUMN_ICON_URL = "ICON_URL";
    private static final String COLUMN_APP_NAME = "APP_NAME";

    private static AppDatabaseHelper instance;

    private AppDatabaseHelper(Context context) {
        // The start-up scan that the Application begins in attachBaseContext gets here before the
        // application context is set up; the Application itself is then kept (as AppContext does).
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DB_NAME, null, DB_VERSION);
    }

    private static synchronized AppDatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_APP + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PKG_NAME + " TEXT UNIQUE, "
                + COLUMN_INSTALLED + " INTEGER NOT NULL, "
                + COLUMN_IS_RECOMMEND + " INTEGER NOT NULL, "
                + COLUMN_ICON_URL + " TEXT, "
                + COLUMN_APP_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
        onCreate(db);
    }

    private static ContentValues toValues(App app) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PKG_NAME, app.getPkgName());
        values.put(COLUMN_INSTALLED, app.getInstalled());
        values.put(COLUMN_IS_RECOMMEND, app.getIsRecommend());
        values.put(COLUMN_ICON_URL, app.getIconUrl());
        values.put(COLUMN_APP_NAME, app.getAppName());
        return values;
    }

    /**
     * 用一次完整扫描的结果替换整张表
     */
    public static void saveApps(Context context, List<App> apps) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_APP, null, null);
            for (App app : apps) {
                db.insertWithOnConflict(TABLE_APP, null, toValues(app), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 按包名新增或覆盖一行
     */
    public static void saveApp(Context context, App app) {
        getHelper(context).getWritableDatabase()
                .insertWithOnConflict(TABLE_APP, null, toValues(app), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteApp(Context context, String pkgName) {
        getHelper(context).getWritableDatabase()
                .delete(TABLE_APP, COLUMN_PKG_NAME + " = ?", new String[]{pkgName});
    }

    /**
     * 应用名包含关键字（不区分大小写）的应用，按名称排序
     */
    public static List<App> queryApps(Context context, String keyword) {
        List<App> apps = new ArrayList<>();
        Cursor cursor = getHelper(context).getReadableDatabase().query(TABLE_APP, null,
                COLUMN_APP_NAME + " LIKE ?", new String[]{"%" + keyword + "%"},
                null, null, COLUMN_APP_NAME + " COLLATE NOCASE");
        try {
            while (cursor.moveToNext()) {
                apps.add(new App(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PKG_NAME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INSTALLED)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_RECOMMEND)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_URL)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_APP_NAME))));
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    /**
     * 关闭数据库，下次读写时重新打开
     */
    public static synchronized void closeDatabase() {
        if (instance != null) {
            instance.close();
        }
    }
}
