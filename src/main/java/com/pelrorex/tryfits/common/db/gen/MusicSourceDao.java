/*
 * Maps MusicSource objects to rows of the MUSIC_SOURCE table for greenDAO's AbstractDao, which
 * drives insert, load and update through the overrides here. Writes go through bindValues, which
 * puts each field into the statement parameter matching its column position. Reads go through
 * readEntity, which takes the same positions from a cursor starting at a given offset. After an
 * insert the base class passes the new row id to updateKeyAfterInsert, so an entity saved with a
 * null id comes back holding its key. The column order in createTable, the Property ordinals, the
 * bind indexes and the cursor offsets must all agree.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.MusicSource;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUSIC_SOURCE", in the form greenDAO's generator gives its DAOs.
 */
public class MusicSourceDao extends AbstractDao<MusicSource, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable, which spell it out
     * instead of using this constant.
     */
    public static final String TABLENAME = "MUSIC_SOURCE";

    /**
     * Properties of entity MusicSource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: it is the cursor offset used in readEntity,
         * and plus one it is the bind index used in bindValues; only Id is flagged as primary key
         * and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BgmId = new Property(1, String.class, "bgmId", false, "BGM_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Md5 = new Property(3, String.class, "md5", false, "MD5");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
    }

    public MusicSourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // BGM_ID is UNIQUE, so inserting a second row with the same non-null bgmId fails with a
        // constraint error, while SQLite still lets several rows hold NULL there; _id as INTEGER
        // PRIMARY KEY is the rowid SQLite assigns when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_SOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BGM_ID\" TEXT UNIQUE ," + // 1: bgmId
                "\"NAME\" TEXT ," + // 2: name
                "\"MD5\" TEXT ," + // 3: md5
                "\"URL\" TEXT );"); // 4: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_SOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicSource entity) {
        // Clearing first makes every parameter skipped below NULL, so a field that is null now
        // cannot reuse a value bound on this statement's earlier use; e.g. id null and bgmId "a"
        // binds only parameter 2 and SQLite picks the _id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String bgmId = entity.getBgmId();
        if (bgmId != null) {
            stmt.bindString(2, bgmId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(4, md5);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for a raw Android SQLiteStatement; any
     * change to one must be mirrored in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicSource entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String bgmId = entity.getBgmId();
        if (bgmId != null) {
            stmt.bindString(2, bgmId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(4, md5);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset + 0, and keeps a NULL key as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicSource readEntity(Cursor cursor, int offset) {
        MusicSource entity = new MusicSource();
        // Both readEntity overloads share one column mapping by delegating to the filling version.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicSource entity, int offset) {
        // Every field is overwritten, so a NULL column sets null on a reused entity instead of
        // leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBgmId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMd5(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicSource entity, long rowId) {
        // Writes the rowid back, e.g. a row inserted with id null that SQLite numbered 12 leaves
        // getId() returning 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicSource entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicSource entity) {
        // Unlike getKey, this reads entity without a null check, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class call updateKeyAfterInsert after each insert.
        return true;
    }

}
