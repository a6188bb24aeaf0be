/*
 * Stores AdData as rows of two columns: the _id key and a NOT NULL flag, IMAGE_DOWNED. The flag is
 * kept as an integer, written as 1 or 0 by bindValues and turned back into a boolean by
 * readEntity. AbstractDao calls these around each insert, update and query, and writes the new row
 * id back through updateKeyAfterInsert.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.AdData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AD_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class AdDataDao extends AbstractDao<AdData, Long> {

    public static final String TABLENAME = "AD_DATA";

    /**
     * Properties of entity AdData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Index 1 is the column's position; the table declares it NOT NULL because the property is
         * a primitive boolean.
         */
        public final static Property ImageDowned = new Property(1, boolean.class, "imageDowned", false, "IMAGE_DOWNED");
    }

    public AdDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMAGE_DOWNED\" INTEGER NOT NULL );"); // 1: imageDowned
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The flag is always bound because a primitive has no null: true is stored as 1 and false
        // as 0.
        stmt.bindLong(2, entity.isImageDowned() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.isImageDowned() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AdData readEntity(Cursor cursor, int offset) {
        AdData entity = new AdData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AdData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Any nonzero value reads as true, so a stored 1 gives true and 0 gives false; no null
        // check is needed because the column is NOT NULL.
        entity.setImageDowned(cursor.getShort(offset + 1) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(AdData entity, long rowId) {
        // SQLite's new row id becomes the entity's key, so a later update of the same object finds
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdData entity) {
        // Unlike getKey, this calls getId directly, so it expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
