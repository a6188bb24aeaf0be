/*
 * Maps RunSplitModel objects to the RUN_SPLIT_MODEL table through greenDAO's AbstractDao,
 * including two list fields that are stored as text. bindValues writes scalars directly and passes
 * each list through a converter held by this DAO; readEntity does the reverse, turning the stored
 * strings back into lists. The same two converter instances serve every write and read made
 * through this DAO. After an insert, updateKeyAfterInsert copies the generated rowid into the
 * entity. Column order in createTable, Property ordinals, bind indexes and cursor offsets must
 * stay aligned.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.JsonConverter;
import com.pelrorex.tryfits.common.db.entity.StepModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "RUN_SPLIT_MODEL", in the form greenDAO's generator gives its DAOs.
 */
public class RunSplitModelDao extends AbstractDao<RunSplitModel, Long> {

    /**
     * Must match the quoted name written into createTable and dropTable.
     */
    public static final String TABLENAME = "RUN_SPLIT_MODEL";

    /**
     * Properties of entity RunSplitModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * runId is a nullable Long; the schema declares no foreign key, so the table does not
         * check that it refers to any other row.
         */
        public final static Property RunId = new Property(1, Long.class, "runId", false, "RUN_ID");
        public final static Property StartLongTime = new Property(2, long.class, "startLongTime", false, "START_LONG_TIME");
        public final static Property EndLongTime = new Property(3, long.class, "endLongTime", false, "END_LONG_TIME");
        public final static Property Distance = new Property(4, int.class, "distance", false, "DISTANCE");
        /**
         * Declared as String because the column holds the converter's text form; the entity getter
         * itself returns a List of TraceLocation.
         */
        public final static Property MTraceLocations = new Property(5, String.class, "mTraceLocations", false, "M_TRACE_LOCATIONS");
        public final static Property StepList = new Property(6, String.class, "stepList", false, "STEP_LIST");
    }

    /**
     * Turns the trace location list into the string stored in M_TRACE_LOCATIONS and back;
     * bindValues and readEntity both rely on this field.
     */
    private final JsonConverter.TraceLocations mTraceLocationsConverter = new JsonConverter.TraceLocations();

    /**
     * Does the same for the step list and the STEP_LIST column.
     */
    private final JsonConverter.Steps stepListConverter = new JsonConverter.Steps();

    public RunSplitModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // START_LONG_TIME, END_LONG_TIME and DISTANCE are NOT NULL and match primitive fields,
        // while RUN_ID and the two list columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RUN_SPLIT_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RUN_ID\" INTEGER ," + // 1: runId
                "\"START_LONG_TIME\" INTEGER NOT NULL ," + // 2: startLongTime
                "\"END_LONG_TIME\" INTEGER NOT NULL ," + // 3: endLongTime
                "\"DISTANCE\" INTEGER NOT NULL ," + // 4: distance
                "\"M_TRACE_LOCATIONS\" TEXT ," + // 5: mTraceLocations
                "\"STEP_LIST\" TEXT );"); // 6: stepList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RUN_SPLIT_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RunSplitModel entity) {
        // Clearing makes every skipped nullable parameter NULL rather than a value left from the
        // previous row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long runId = entity.getRunId();
        if (runId != null) {
            stmt.bindLong(2, runId);
        }
        // The three primitives are bound unconditionally, which keeps the NOT NULL columns filled
        // even when a value is 0.
        stmt.bindLong(3, entity.getStartLongTime());
        stmt.bindLong(4, entity.getEndLongTime());
        stmt.bindLong(5, entity.getDistance());
        List<TraceLocation> mTraceLocations = entity.getMTraceLocations();
        // Only a non-null list reaches the converter; an empty list is still converted and stored
        // as whatever string it yields, so it is kept distinct from a null list, which leaves the
        // column NULL.
        if (mTraceLocations != null) {
            stmt.bindString(6, mTraceLocationsConverter.convertToDatabaseValue(mTraceLocations));
        }
        List<StepModel> stepList = entity.getStepList();
        if (stepList != null) {
            stmt.bindString(7, stepListConverter.convertToDatabaseValue(stepList));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RunSplitModel entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; both
        // must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long runId = entity.getRunId();
        if (runId != null) {
            stmt.bindLong(2, runId);
        }
        stmt.bindLong(3, entity.getStartLongTime());
        stmt.bindLong(4, entity.getEndLongTime());
        stmt.bindLong(5, entity.getDistance());
        List<TraceLocation> mTraceLocations = entity.getMTraceLocations();
        if (mTraceLocations != null) {
            stmt.bindString(6, mTraceLocationsConverter.convertToDatabaseValue(mTraceLocations));
        }
        List<StepModel> stepList = entity.getStepList();
        if (stepList != null) {
            stmt.bindString(7, stepListConverter.convertToDatabaseValue(stepList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0, keeping NULL as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RunSplitModel readEntity(Cursor cursor, int offset) {
        RunSplitModel entity = new RunSplitModel();
        // Delegates so creating and refreshing an entity share one mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RunSplitModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRunId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // Read without isNull checks because these columns are NOT NULL and the setters take
        // primitives.
        entity.setStartLongTime(cursor.getLong(offset + 2));
        entity.setEndLongTime(cursor.getLong(offset + 3));
        entity.setDistance(cursor.getInt(offset + 4));
        // The converter runs only on non-NULL text, so a list saved as null comes back as null
        // without calling it.
        entity.setMTraceLocations(cursor.isNull(offset + 5) ? null : mTraceLocationsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setStepList(cursor.isNull(offset + 6) ? null : stepListConverter.convertToEntityProperty(cursor.getString(offset + 6)));
    }

    @Override
    protected final Long updateKeyAfterInsert(RunSplitModel entity, long rowId) {
        // Copies the rowid SQLite gave the new row into the entity, e.g. rowid 21 makes getId()
        // return 21.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RunSplitModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RunSplitModel entity) {
        // No null check on entity, so a null argument throws NullPointerException, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class call updateKeyAfterInsert after inserting.
        return true;
    }

}
