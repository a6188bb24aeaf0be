/*
 * Persists CommentNotification objects in a table that holds only the INTEGER PRIMARY KEY _id.
 * AbstractDao uses bindValues to fill its insert and update statements and readKey and readEntity
 * to build objects from cursor rows. It uses updateKeyAfterInsert to copy SQLite's row id into a
 * newly inserted object.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.CommentNotification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMMENT_NOTIFICATION", in the form greenDAO's generator gives its DAOs.
 */
public class CommentNotificationDao extends AbstractDao<CommentNotification, Long> {

    public static final String TABLENAME = "COMMENT_NOTIFICATION";

    /**
     * Properties of entity CommentNotification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column name _id here matches the CREATE TABLE below, so QueryBuilder conditions on
         * Properties.Id target the key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public CommentNotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the key column is created; ifNotExists decides whether an existing table makes this
        // a no-op or an error.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentNotification entity) {
        // The statement may be reused, and with a null id nothing else would reset parameter 1, so
        // earlier bindings are cleared first.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommentNotification entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than 0, so a missing key is not mistaken for row 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CommentNotification readEntity(Cursor cursor, int offset) {
        CommentNotification entity = new CommentNotification();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommentNotification entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(CommentNotification entity, long rowId) {
        // rowId is the value SQLite assigned on insert; storing it makes hasKey return true for
        // this object from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommentNotification entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommentNotification entity) {
        // Calls getId directly, so it expects a non-null entity, unlike getKey above.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
