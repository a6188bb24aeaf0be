/*
 * Maps LessonSourceData objects to a table whose one column, _id, is the INTEGER PRIMARY KEY.
 * AbstractDao fills insert and update statements through bindValues, builds objects from cursor
 * rows through readKey and readEntity, and copies SQLite's new row id into an inserted object
 * through updateKeyAfterInsert.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.LessonSourceData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LESSON_SOURCE_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class LessonSourceDataDao extends AbstractDao<LessonSourceData, Long> {

    public static final String TABLENAME = "LESSON_SOURCE_DATA";

    /**
     * Properties of entity LessonSourceData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks _id as the primary key; ordinal 0 is its column position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public LessonSourceDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The table has the key column only, so a row records nothing but an id.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON_SOURCE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON_SOURCE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LessonSourceData entity) {
        // Clears values left bound by a previous entity, since a null id below binds nothing.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When the id is null, the key stays NULL, and SQLite picks the next row id on insert.
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LessonSourceData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, which points at this entity's first column within a possibly
        // wider joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LessonSourceData readEntity(Cursor cursor, int offset) {
        LessonSourceData entity = new LessonSourceData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LessonSourceData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(LessonSourceData entity, long rowId) {
        // Stores the row id SQLite assigned on insert as the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LessonSourceData entity) {
        // Returns null for a null entity instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LessonSourceData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true permits update calls on stored LessonSourceData rows.
        return true;
    }

}
