/*
 * Maps StepModel objects to STEP_MODEL rows: a nullable Long key plus three NOT NULL integer
 * columns for count, distance and time. The AbstractDao base calls bindValues to fill insert and
 * update statements, readEntity and readKey to build entities from cursor rows, and
 * updateKeyAfterInsert to give a new entity its rowid. Only the key can be null, so only it is
 * bound conditionally. The primitive fields are always bound and always read without a NULL check.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.StepModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STEP_MODEL", in the form greenDAO's generator gives its DAOs.
 */
public class StepModelDao extends AbstractDao<StepModel, Long> {

    public static final String TABLENAME = "STEP_MODEL";

    /**
     * Properties of entity StepModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * count and distance are Java ints but go into INTEGER columns through bindLong, which
         * widens them without loss. time is already a long.
         */
        public final static Property Count = new Property(1, int.class, "count", false, "COUNT");
        public final static Property Distance = new Property(2, int.class, "distance", false, "DISTANCE");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
    }

    public StepModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The three value columns are NOT NULL, matching the primitive fields, which cannot hold
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COUNT\" INTEGER NOT NULL ," + // 1: count
                "\"DISTANCE\" INTEGER NOT NULL ," + // 2: distance
                "\"TIME\" INTEGER NOT NULL );"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepModel entity) {
        // Clearing matters chiefly for the id: a new entity with a null id must not keep the id
        // bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is ordinal plus one, so count, with ordinal 1, goes to parameter 2.
        stmt.bindLong(2, entity.getCount());
        stmt.bindLong(3, entity.getDistance());
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepModel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Keep this identical to the DatabaseStatement overload above.
        stmt.bindLong(2, entity.getCount());
        stmt.bindLong(3, entity.getDistance());
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StepModel readEntity(Cursor cursor, int offset) {
        StepModel entity = new StepModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StepModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull checks are needed because these columns are NOT NULL. Cursor column offset + 1
        // holds count and offset + 3 holds time.
        entity.setCount(cursor.getInt(offset + 1));
        entity.setDistance(cursor.getInt(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(StepModel entity, long rowId) {
        // rowId is the key SQLite assigned on insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StepModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StepModel entity) {
        // Expects a non-null entity; only getKey tolerates null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
