package mywifi.android.speed.test.util;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import mywifi.android.speed.test.database.ResultDaoMaster;

/**
 * Brings the results database up to the current schema before the data layer opens it.
 */
public class DatabaseMigrator {
    /**
     * Must match the name the data layer opens, or a different file would be migrated.
     */
    private static final String DB_NAME = "results-db";

    public static void migrateDatabase(Context context) {
        // Opening through the DAO master's helper runs its create/upgrade steps for the schema
        // version; tables missing from an older file are then created.
        ResultDaoMaster.DevOpenHelper helper = new ResultDaoMaster.DevOpenHelper(context, DB_NAME);
        Database db = helper.getWritableDb();
        // The true flag creates with IF NOT EXISTS, so existing tables and their rows stay
        // untouched.
        ResultDaoMaster.createAllTables(db, true);
        // Closed so no connection from this helper stays open once migration returns.
        helper.close();
    }
}
