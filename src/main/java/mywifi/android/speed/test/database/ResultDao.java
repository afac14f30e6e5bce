/*
 * Maps SpeedResult objects to rows of the RESULT table through greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity's fields into a prepared statement, and both
 * readEntity forms and readKey rebuild values from a cursor. All of these share one column order:
 * id, download, upload, ping, time, name. Those are cursor columns offset+0 to offset+5, statement
 * bind indexes 1 to 6, and the ordinals 0 to 5 in Properties. A null field is left unbound, so it
 * is stored as SQL NULL and read back as null. After an insert, the new row id is written back
 * onto the entity.
 */
package mywifi.android.speed.test.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ResultDao extends AbstractDao<SpeedResult, Long> {

    /**
     * Must match the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "RESULT";

    /**
     * The config comes from ResultDaoSession, which clones the master's config and sets its
     * identity scope before calling this.
     */
    public ResultDao(DaoConfig config, ResultDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on "_id" makes SQLite assign increasing row ids, which
        // updateKeyAfterInsert copies back onto the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOWNLOAD\" REAL," + // 1: download
                "\"UPLOAD\" REAL," + // 2: upload
                "\"PING\" REAL," + // 3: ping
                "\"TIME\" TEXT," + // 4: time
                "\"NAME\" TEXT);"); // 5: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error, which lets an upgrade drop the
        // table unconditionally.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESULT\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SpeedResult entity) {
        // The statement is reused across entities, so without clearing, a value bound for an
        // earlier entity would stay at an index whose field is now null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves index 1 unbound (NULL), so SQLite picks the next id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Double download = entity.getDownload();
        if (download != null) {
            stmt.bindDouble(2, download);
        }

        Double upload = entity.getUpload();
        if (upload != null) {
            stmt.bindDouble(3, upload);
        }

        Double ping = entity.getPing();
        if (ping != null) {
            stmt.bindDouble(4, ping);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SpeedResult entity) {
        // Same binding as the SQLiteStatement overload, through greenDAO's statement wrapper. Both
        // must keep the same index order.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Double download = entity.getDownload();
        if (download != null) {
            stmt.bindDouble(2, download);
        }

        Double upload = entity.getUpload();
        if (upload != null) {
            stmt.bindDouble(3, upload);
        }

        Double ping = entity.getPing();
        if (ping != null) {
            stmt.bindDouble(4, ping);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
    }

    @Override
    public Long getKey(SpeedResult entity) {
        // Returns null both for a null entity and for one that has not been saved yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SpeedResult entity) {
        // Does not check for a null entity; true once the entity has been inserted or given an id.
        return entity.getId() != null;
    }

    @Override
    public SpeedResult readEntity(Cursor cursor, int offset) {
        // The offset lets the entity start anywhere in a wider row. For example, with offset 3, id
        // is read from column 3 and name from column 8.
        SpeedResult entity = new SpeedResult( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // download
                cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // upload
                cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // ping
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // name
        );
        return entity;
    }

    @Override
    public final Long updateKeyAfterInsert(SpeedResult entity, long rowId) {
        // The insert's row id becomes the entity's id, so hasKey and getKey see the saved key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the same offset used for id in readEntity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, SpeedResult entity, int offset) {
        // Fills an existing instance in place; a NULL column sets that field to null and
        // overwrites whatever it held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownload(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setUpload(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setPing(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update operations for this entity.
        return true;
    }

    /** Properties of entity Result.*/
    public static class Properties {
        /**
         * Each ordinal equals the cursor column (relative to the offset) and the bind index minus
         * one. Id is the primary key, mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Download = new Property(1, Double.class, "download", false, "DOWNLOAD");
        public final static Property Upload = new Property(2, Double.class, "upload", false, "UPLOAD");
        public final static Property Ping = new Property(3, Double.class, "ping", false, "PING");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
    }

}
