/*
 * Maps SystemNotification objects to SYSTEM_NOTIFICATION, a table whose only column is the INTEGER
 * PRIMARY KEY "_id". A row therefore carries nothing but its key. Inserting an entity with a null
 * id makes SQLite pick the next rowid, which updateKeyAfterInsert writes back, and reading a row
 * gives an entity with just that id set. The AbstractDao base calls these methods, and the two
 * bindValues overloads do the same binding for greenDAO's Database wrapper and for a raw Android
 * statement.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.SystemNotification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYSTEM_NOTIFICATION", in the form greenDAO's generator gives its DAOs.
 */
public class SystemNotificationDao extends AbstractDao<SystemNotification, Long> {

    public static final String TABLENAME = "SYSTEM_NOTIFICATION";

    /**
     * Properties of entity SystemNotification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public SystemNotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With only the key column, an insert binds at most parameter 1.
        db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SystemNotification entity) {
        // Clearing first keeps a null id from reusing the previous entity's id in the reused
        // statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SystemNotification entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column of the row is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SystemNotification readEntity(Cursor cursor, int offset) {
        SystemNotification entity = new SystemNotification();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SystemNotification entity, int offset) {
        // The two-argument readEntity above also fills its new entity through this method.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(SystemNotification entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SystemNotification entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SystemNotification entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
