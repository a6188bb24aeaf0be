/*
 * Maps ProgressData objects to the PROGRESS_DATA table through greenDAO's AbstractDao, with an _id
 * key and three optional integer columns. bindValues writes the entity into insert and update
 * statements by column position, readEntity reads it back from cursor rows at the same positions,
 * and updateKeyAfterInsert records the generated rowid. The three numbers are boxed Integers, so
 * each can be absent: null is stored as SQL NULL and read back as null rather than 0.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.ProgressData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PROGRESS_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class ProgressDataDao extends AbstractDao<ProgressData, Long> {

    /**
     * Must match the quoted name written into createTable and dropTable.
     */
    public static final String TABLENAME = "PROGRESS_DATA";

    /**
     * Properties of entity ProgressData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Integer.class rather than int.class marks these as nullable, matching the INTEGER
         * columns that have no NOT NULL.
         */
        public final static Property Duration = new Property(1, Integer.class, "duration", false, "DURATION");
        public final static Property Count = new Property(2, Integer.class, "count", false, "COUNT");
        public final static Property Calorie = new Property(3, Integer.class, "calorie", false, "CALORIE");
    }

    public ProgressDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // None of the value columns is NOT NULL, so a row may hold NULL in any of DURATION, COUNT
        // and CALORIE.
        db.execSQL("CREATE TABLE " + constraint + "\"PROGRESS_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DURATION\" INTEGER ," + // 1: duration
                "\"COUNT\" INTEGER ," + // 2: count
                "\"CALORIE\" INTEGER );"); // 3: calorie
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROGRESS_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProgressData entity) {
        // Clearing makes each parameter skipped below NULL, so a missing value does not pick up
        // one bound earlier on this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer duration = entity.getDuration();
        if (duration != null) {
            // The Integer is unboxed and widened to long for bindLong, e.g. duration 45 is bound
            // as 45L; only non-null values reach this call.
            stmt.bindLong(2, duration);
        }
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
        Integer calorie = entity.getCalorie();
        if (calorie != null) {
            stmt.bindLong(4, calorie);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProgressData entity) {
        // Same mapping as the DatabaseStatement overload, for a raw Android SQLiteStatement; keep
        // both identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(2, duration);
        }
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
        Integer calorie = entity.getCalorie();
        if (calorie != null) {
            stmt.bindLong(4, calorie);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0, keeping NULL as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProgressData readEntity(Cursor cursor, int offset) {
        ProgressData entity = new ProgressData();
        // Delegates so creating and refreshing an entity share one mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProgressData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The isNull check keeps absence distinct from 0: a NULL column becomes null, while a
        // stored 45 comes back through getInt as 45.
        entity.setDuration(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCalorie(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ProgressData entity, long rowId) {
        // Stores the rowid SQLite assigned, e.g. rowid 9 makes getId() return 9.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProgressData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProgressData entity) {
        // Reads entity without a null check, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class call updateKeyAfterInsert after each insert.
        return true;
    }

}
