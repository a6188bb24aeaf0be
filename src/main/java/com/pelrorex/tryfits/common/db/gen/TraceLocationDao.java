/*
 * Maps TraceLocation objects to TRACE_LOCATION rows: a nullable key, a nullable LOCATION_ID, a
 * long time, three float readings stored as REAL, and an int source. The AbstractDao base uses
 * bindValues to fill insert and update statements, readEntity and readKey to rebuild entities from
 * cursor rows, and updateKeyAfterInsert to set the rowid on a newly inserted entity. Nullability
 * drives each step: the two Long fields are bound only when set and read with an isNull check,
 * while the primitive fields are always bound and read directly. Ordinals 0 to 6 match the CREATE
 * TABLE order, bind indices 1 to 7, and cursor columns offset to offset + 6.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.TraceLocation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRACE_LOCATION", in the form greenDAO's generator gives its DAOs.
 */
public class TraceLocationDao extends AbstractDao<TraceLocation, Long> {

    public static final String TABLENAME = "TRACE_LOCATION";

    /**
     * Properties of entity TraceLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * LocationId is a Long, not a primitive, so its column allows NULL. Ordinal 1 ties it to
         * bind index 2 and cursor column offset + 1.
         */
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        /**
         * The float fields are stored in REAL columns, while the Property type stays float.class.
         */
        public final static Property Speed = new Property(3, float.class, "speed", false, "SPEED");
        public final static Property Bearing = new Property(4, float.class, "bearing", false, "BEARING");
        public final static Property Accuracy = new Property(5, float.class, "accuracy", false, "ACCURACY");
        public final static Property Source = new Property(6, int.class, "source", false, "SOURCE");
    }

    public TraceLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LOCATION_ID has no NOT NULL because its field can be null; every other value column has
        // NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACE_LOCATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOCATION_ID\" INTEGER ," + // 1: locationId
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"SPEED\" REAL NOT NULL ," + // 3: speed
                "\"BEARING\" REAL NOT NULL ," + // 4: bearing
                "\"ACCURACY\" REAL NOT NULL ," + // 5: accuracy
                "\"SOURCE\" INTEGER NOT NULL );"); // 6: source
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACE_LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TraceLocation entity) {
        // Needed because the statement is reused: with a null locationId, parameter 2 would
        // otherwise still hold the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
        stmt.bindLong(3, entity.getTime());
        // bindDouble widens the float exactly, so a speed of 1.5f is stored as 1.5 and reads back
        // as 1.5f. A value like 0.1f is stored as the double nearest that float, not as 0.1.
        stmt.bindDouble(4, entity.getSpeed());
        stmt.bindDouble(5, entity.getBearing());
        stmt.bindDouble(6, entity.getAccuracy());
        // source is an int bound as a long, which widens it without loss.
        stmt.bindLong(7, entity.getSource());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TraceLocation entity) {
        // Mirrors the DatabaseStatement overload parameter for parameter, so a change to one must
        // go into the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindDouble(4, entity.getSpeed());
        stmt.bindDouble(5, entity.getBearing());
        stmt.bindDouble(6, entity.getAccuracy());
        stmt.bindLong(7, entity.getSource());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TraceLocation readEntity(Cursor cursor, int offset) {
        TraceLocation entity = new TraceLocation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TraceLocation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL LOCATION_ID becomes a null Long rather than 0.
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        // getFloat narrows the stored REAL back to a float, giving the value that was bound.
        entity.setSpeed(cursor.getFloat(offset + 3));
        entity.setBearing(cursor.getFloat(offset + 4));
        entity.setAccuracy(cursor.getFloat(offset + 5));
        entity.setSource(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(TraceLocation entity, long rowId) {
        // rowId is what SQLite assigned to "_id" on insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TraceLocation entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TraceLocation entity) {
        // Expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
