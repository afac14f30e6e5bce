/*
 * Entry point for a one-table schema at version 1. The constructor registers ResultDao so its
 * config is placed in daoConfigMap, and newSession passes that map to a ResultDaoSession, which
 * builds the DAO. OpenHelper creates the table when a new database file is created. DevOpenHelper,
 * on a version change, drops the table and recreates it, which discards all stored results.
 */
package mywifi.android.speed.test.database;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class ResultDaoMaster extends AbstractDaoMaster {
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ResultDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ResultDao.dropTable(db, ifExists);
    }

    public ResultDaoMaster(Database db) {
        // Version 1 must equal the version OpenHelper passes to DatabaseOpenHelper, or the open
        // helper will call onUpgrade.
        super(db, 1);
        registerDaoClass(ResultDao.class);
    }

    public ResultDaoSession newSession() {
        // Uses IdentityScopeType.Session by default; the overload below lets a caller choose
        // another scope.
        return new ResultDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ResultDaoSession newSession(IdentityScopeType type) {
        return new ResultDaoSession(db, type, daoConfigMap);
    }
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // false gives a plain CREATE TABLE, because onCreate runs only on a new database.
            createAllTables(db, false);
        }

    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The table is dropped before onCreate recreates it; ifExists true keeps the drop from
            // failing when the table is absent.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
