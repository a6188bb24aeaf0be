/*
 * Maps UserRunData objects to USER_RUN_DATA rows with a nullable key, a nullable TRACE_IMG text
 * column and a NOT NULL integer distance. The AbstractDao base calls bindValues to fill insert and
 * update statements, readEntity and readKey to turn cursor rows into entities, and
 * updateKeyAfterInsert to store the rowid SQLite assigns on insert. Nullable fields are bound only
 * when set and read with isNull checks, while distance is always bound and read directly.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.UserRunData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_RUN_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class UserRunDataDao extends AbstractDao<UserRunData, Long> {

    public static final String TABLENAME = "USER_RUN_DATA";

    /**
     * Properties of entity UserRunData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 maps to bind index 2 and cursor column offset + 1. Distance, with ordinal 2,
         * maps to bind index 3 and offset + 2.
         */
        public final static Property TraceImg = new Property(1, String.class, "traceImg", false, "TRACE_IMG");
        public final static Property Distance = new Property(2, int.class, "distance", false, "DISTANCE");
    }

    public UserRunDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TRACE_IMG allows NULL to match the String field, and DISTANCE is NOT NULL to match the
        // int.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_RUN_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRACE_IMG\" TEXT ," + // 1: traceImg
                "\"DISTANCE\" INTEGER NOT NULL );"); // 2: distance
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_RUN_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserRunData entity) {
        // Keeps a null id or traceImg from inheriting the values bound for the previous entity on
        // this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String traceImg = entity.getTraceImg();
        if (traceImg != null) {
            stmt.bindString(2, traceImg);
        }
        // Always bound, since an int can never be null.
        stmt.bindLong(3, entity.getDistance());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserRunData entity) {
        // Same bindings as the overload above, which must change together with this one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String traceImg = entity.getTraceImg();
        if (traceImg != null) {
            stmt.bindString(2, traceImg);
        }
        stmt.bindLong(3, entity.getDistance());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserRunData readEntity(Cursor cursor, int offset) {
        UserRunData entity = new UserRunData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserRunData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL TRACE_IMG becomes a null String, not an empty one.
        entity.setTraceImg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read without isNull because DISTANCE is NOT NULL.
        entity.setDistance(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserRunData entity, long rowId) {
        // rowId is the key SQLite chose when the id was left NULL.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserRunData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserRunData entity) {
        // Expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
