/*
 * Maps PlanSourceData objects to the PLAN_SOURCE_DATA table through greenDAO's AbstractDao, with
 * one _id key and seven optional text columns. The base class calls bindValues to fill insert and
 * update statements and readEntity to rebuild objects from query cursors. Both use the same
 * positional layout: column i of the table is cursor offset + i and bind parameter i + 1. After
 * insert, updateKeyAfterInsert copies the new rowid into the entity, so a later update or delete
 * can find the row by id.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.PlanSourceData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAN_SOURCE_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class PlanSourceDataDao extends AbstractDao<PlanSourceData, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable, which do not read
     * this constant.
     */
    public static final String TABLENAME = "PLAN_SOURCE_DATA";

    /**
     * Properties of entity PlanSourceData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 follow the CREATE TABLE column order; reordering any of them without
         * changing bindValues and readEntity would put values in the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LessonId = new Property(1, String.class, "lessonId", false, "LESSON_ID");
        public final static Property PlanId = new Property(2, String.class, "planId", false, "PLAN_ID");
        public final static Property PlanMd5 = new Property(3, String.class, "planMd5", false, "PLAN_MD5");
        public final static Property PlanUrl = new Property(4, String.class, "planUrl", false, "PLAN_URL");
        public final static Property LessonUrl = new Property(5, String.class, "lessonUrl", false, "LESSON_URL");
        public final static Property LessonMd5 = new Property(6, String.class, "lessonMd5", false, "LESSON_MD5");
        public final static Property CourseId = new Property(7, String.class, "courseId", false, "COURSE_ID");
    }

    public PlanSourceDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this prefix makes a repeated call a no-op instead of an error when
        // the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from _id, every column is nullable TEXT with no UNIQUE constraint, so the table
        // itself accepts any number of rows sharing a planId, lessonId or courseId.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN_SOURCE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LESSON_ID\" TEXT ," + // 1: lessonId
                "\"PLAN_ID\" TEXT ," + // 2: planId
                "\"PLAN_MD5\" TEXT ," + // 3: planMd5
                "\"PLAN_URL\" TEXT ," + // 4: planUrl
                "\"LESSON_URL\" TEXT ," + // 5: lessonUrl
                "\"LESSON_MD5\" TEXT ," + // 6: lessonMd5
                "\"COURSE_ID\" TEXT );"); // 7: courseId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAN_SOURCE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlanSourceData entity) {
        // Clearing first turns each parameter skipped below into NULL, so values bound on an
        // earlier use of this statement do not leak into this row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Index is column position plus one, as SQL parameters count from 1: id at column 0 is
            // parameter 1, lessonUrl at column 5 is parameter 6 and courseId at column 7 is
            // parameter 8.
            stmt.bindLong(1, id);
        }
        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindString(2, lessonId);
        }
        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(3, planId);
        }
        String planMd5 = entity.getPlanMd5();
        if (planMd5 != null) {
            stmt.bindString(4, planMd5);
        }
        String planUrl = entity.getPlanUrl();
        if (planUrl != null) {
            stmt.bindString(5, planUrl);
        }
        String lessonUrl = entity.getLessonUrl();
        if (lessonUrl != null) {
            stmt.bindString(6, lessonUrl);
        }
        String lessonMd5 = entity.getLessonMd5();
        if (lessonMd5 != null) {
            stmt.bindString(7, lessonMd5);
        }
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(8, courseId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlanSourceData entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; both
        // must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindString(2, lessonId);
        }
        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(3, planId);
        }
        String planMd5 = entity.getPlanMd5();
        if (planMd5 != null) {
            stmt.bindString(4, planMd5);
        }
        String planUrl = entity.getPlanUrl();
        if (planUrl != null) {
            stmt.bindString(5, planUrl);
        }
        String lessonUrl = entity.getLessonUrl();
        if (lessonUrl != null) {
            stmt.bindString(6, lessonUrl);
        }
        String lessonMd5 = entity.getLessonMd5();
        if (lessonMd5 != null) {
            stmt.bindString(7, lessonMd5);
        }
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(8, courseId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a cursor where this entity's columns do not start at
        // index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlanSourceData readEntity(Cursor cursor, int offset) {
        PlanSourceData entity = new PlanSourceData();
        // Delegates so that creating and refreshing an entity use one mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlanSourceData entity, int offset) {
        // Each field is set, null included, so a reused entity keeps nothing from its earlier
        // state.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLessonId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlanId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlanMd5(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlanUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLessonUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLessonMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCourseId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlanSourceData entity, long rowId) {
        // Stores the rowid SQLite assigned, e.g. an insert with id null that became row 5 leaves
        // getId() returning 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlanSourceData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlanSourceData entity) {
        // Dereferences entity directly, so a null argument throws NullPointerException, unlike
        // getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write the new key back through updateKeyAfterInsert.
        return true;
    }

}
