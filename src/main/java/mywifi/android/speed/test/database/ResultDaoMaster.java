package mywifi.android.speed.test.database;

import android.content.Context;
import android.util.Log;

import k.a.a.h.d_2;

import org.greenrobot.greendao.database.a_2;

/**
 * Schema version 1 with the single ResultDao; createAllTables and dropAllTables must list every
 * DAO registered here.
 */
public class ResultDaoMaster extends k.a.a.b_2 {
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(a_2 db, boolean ifNotExists) {
        ResultDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(a_2 db, boolean ifExists) {
        ResultDao.dropTable(db, ifExists);
    }

    public ResultDaoMaster(a_2 db) {
        super(db, 1);
        // Registers the DAO so newSession can find its config in the map.
        a(ResultDao.class);
    }

    public ResultDaoSession newSession() {
        // Each session gets its own config clone, so sessions do not share the cache type set on
        // it.
        return new ResultDaoSession(a, d_2.Session, b);
    }
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.b_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void i(a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Called on first creation only, so ifNotExists is false.
            createAllTables(db, false);
        }

    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void q(a_2 db, int oldVersion, int newVersion) {
            // Every upgrade discards all stored results instead of migrating them.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Recreates the tables after dropping them.
            i(db);
        }
    }

}
