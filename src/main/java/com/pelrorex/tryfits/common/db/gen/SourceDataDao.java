/*
 * Maps SourceData objects to rows of the SOURCE_DATA table, which has a nullable Long "_id" key
 * and a nullable FILENAME text column. The greenDAO AbstractDao base drives it: createTable and
 * dropTable shape the table, bindValues fills a reused insert or update statement from an entity,
 * readEntity and readKey turn a cursor row back into an entity, and updateKeyAfterInsert stores
 * the assigned rowid in the entity. Property ordinals, the CREATE TABLE column order, statement
 * bind indices and cursor offsets must all agree.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.SourceData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SOURCE_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class SourceDataDao extends AbstractDao<SourceData, Long> {

    public static final String TABLENAME = "SOURCE_DATA";

    /**
     * Properties of entity SourceData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, so its bind index is 1 and its cursor column is offset +
         * 0. Ordinal 1 below maps to bind index 2 and offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Filename = new Property(1, String.class, "filename", false, "FILENAME");
    }

    public SourceDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, the statement does nothing when the table already exists. With
        // false, it throws if the table is already there.
        db.execSQL("CREATE TABLE " + constraint + "\"SOURCE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILENAME\" TEXT );"); // 1: filename
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOURCE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SourceData entity) {
        // Statements are reused across entities, so clearing first keeps a null id or filename
        // from inheriting the previous entity's value. A parameter left unbound goes in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the key NULL, so SQLite picks the next rowid for the INTEGER PRIMARY
        // KEY column, and updateKeyAfterInsert then copies that rowid back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(2, filename);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SourceData entity) {
        // Does the same binding as the DatabaseStatement overload, but for a raw Android
        // statement; the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(2, filename);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row, so a row holding other
        // columns before it still reads correctly.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SourceData readEntity(Cursor cursor, int offset) {
        SourceData entity = new SourceData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SourceData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilename(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SourceData entity, long rowId) {
        // Writes the rowid SQLite assigned into the entity, so a later update or delete can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SourceData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SourceData entity) {
        // Unlike getKey, this dereferences entity without a null check, so it expects a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
