/*
 * Maps PlanTrains objects to the PLAN_TRAINS table through greenDAO's AbstractDao, mixing nullable
 * text columns with two primitive columns declared NOT NULL. bindValues fills insert and update
 * statements by column position, readEntity rebuilds objects from cursor rows at the same
 * positions, and updateKeyAfterInsert returns the generated rowid to the entity. Because feedback
 * and duration are Java primitives, they are always bound and read without a null check.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.PlanTrains;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAN_TRAINS", in the form greenDAO's generator gives its DAOs.
 */
public class PlanTrainsDao extends AbstractDao<PlanTrains, Long> {

    /**
     * Must match the quoted name written into createTable and dropTable.
     */
    public static final String TABLENAME = "PLAN_TRAINS";

    /**
     * Properties of entity PlanTrains.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared with int.class and long.class rather than boxed types, matching the primitive
         * getters and the NOT NULL columns.
         */
        public final static Property Feedback = new Property(1, int.class, "feedback", false, "FEEDBACK");
        public final static Property LessonId = new Property(2, String.class, "lessonId", false, "LESSON_ID");
        public final static Property PlanId = new Property(3, String.class, "planId", false, "PLAN_ID");
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
        public final static Property Exercises = new Property(5, String.class, "exercises", false, "EXERCISES");
    }

    public PlanTrainsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // FEEDBACK and DURATION are NOT NULL, so every insert must bind them; the binding code
        // below always does, even when the value is 0.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN_TRAINS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FEEDBACK\" INTEGER NOT NULL ," + // 1: feedback
                "\"LESSON_ID\" TEXT," + // 2: lessonId
                "\"PLAN_ID\" TEXT," + // 3: planId
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"EXERCISES\" TEXT);"); // 5: exercises
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAN_TRAINS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlanTrains entity) {
        // Clearing makes every skipped nullable parameter NULL instead of a value left from the
        // previous use of this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A primitive has no null case, so this is bound unconditionally, e.g. an unset feedback
        // of 0 is stored as 0 rather than NULL.
        stmt.bindLong(2, entity.getFeedback());

        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindString(3, lessonId);
        }

        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(4, planId);
        }
        // Same for duration: always bound, which keeps the NOT NULL constraint satisfied.
        stmt.bindLong(5, entity.getDuration());

        String exercises = entity.getExercises();
        if (exercises != null) {
            stmt.bindString(6, exercises);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlanTrains entity) {
        // Same mapping as the DatabaseStatement overload, for a raw Android SQLiteStatement; keep
        // both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFeedback());

        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindString(3, lessonId);
        }

        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(4, planId);
        }
        stmt.bindLong(5, entity.getDuration());

        String exercises = entity.getExercises();
        if (exercises != null) {
            stmt.bindString(6, exercises);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0, keeping NULL as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlanTrains readEntity(Cursor cursor, int offset) {
        PlanTrains entity = new PlanTrains();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlanTrains entity, int offset) {
        // The offsets 0 to 5 match the Property ordinals and the CREATE TABLE order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check because the column is NOT NULL and the setter takes a
        // primitive.
        entity.setFeedback(cursor.getInt(offset + 1));
        entity.setLessonId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlanId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.getLong(offset + 4));
        entity.setExercises(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlanTrains entity, long rowId) {
        // Copies the rowid SQLite gave the new row into the entity, e.g. rowid 3 makes getId()
        // return 3.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlanTrains entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlanTrains entity) {
        // No null check here, so a null entity throws NullPointerException, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class call updateKeyAfterInsert after inserting.
        return true;
    }

}
