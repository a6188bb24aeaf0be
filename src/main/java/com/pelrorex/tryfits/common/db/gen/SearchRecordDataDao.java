/*
 * Maps SearchRecordData objects, an id plus one keyword, to the SEARCH_RECORD_DATA table through
 * greenDAO's AbstractDao. bindValues writes the two fields into statements by column position,
 * readEntity reads them back from cursor rows, and updateKeyAfterInsert hands the generated rowid
 * to the entity. The KEYWORD column is UNIQUE, so the table holds at most one row per non-null
 * keyword.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.SearchRecordData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_RECORD_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class SearchRecordDataDao extends AbstractDao<SearchRecordData, Long> {

    /**
     * Must match the quoted name written into createTable and dropTable.
     */
    public static final String TABLENAME = "SEARCH_RECORD_DATA";

    /**
     * Properties of entity SearchRecordData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Keyword = new Property(1, String.class, "keyword", false, "KEYWORD");
    }

    public SearchRecordDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because KEYWORD is UNIQUE, a plain insert of a keyword already present fails with a
        // constraint error; SQLite still allows several rows whose keyword is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_RECORD_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEYWORD\" TEXT UNIQUE );"); // 1: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_RECORD_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchRecordData entity) {
        // Clearing makes a null keyword go in as NULL instead of reusing a keyword bound earlier
        // on this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String keyword = entity.getKeyword();
        if (keyword != null) {
            // Parameter 2 is the KEYWORD column, one past its ordinal 1.
            stmt.bindString(2, keyword);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchRecordData entity) {
        // Same mapping as the DatabaseStatement overload, for a raw Android SQLiteStatement; keep
        // both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(2, keyword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0, keeping NULL as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchRecordData readEntity(Cursor cursor, int offset) {
        SearchRecordData entity = new SearchRecordData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchRecordData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Sets null for a NULL keyword, so a reused entity does not keep its old keyword.
        entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SearchRecordData entity, long rowId) {
        // Stores the rowid SQLite assigned, e.g. rowid 4 makes getId() return 4.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchRecordData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchRecordData entity) {
        // Reads entity without a null check, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class call updateKeyAfterInsert after each insert.
        return true;
    }

}
