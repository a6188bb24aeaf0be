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

    public static final String TABLENAME = "PLAN_TRAINS";

    /**
     * Properties of entity PlanTrains.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Feedback = new Property(1, int.class, "feedback", false, "FEEDBACK");
    }

    public PlanTrainsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN_TRAINS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FEEDBACK\" INTEGER NOT NULL );"); // 1: feedback
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAN_TRAINS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlanTrains entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFeedback());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlanTrains entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFeedback());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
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
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedback(cursor.getInt(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlanTrains entity, long rowId) {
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
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
