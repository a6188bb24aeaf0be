/*
 * Stores ArticleData as rows of five columns: the _id key and four nullable text columns. The
 * lables list has no SQL type, so a JsonConverter.Labels instance turns it into one string on the
 * way in and back into a list on the way out; the other fields map one to one. AbstractDao calls
 * bindValues for writes, readKey and readEntity for reads, and updateKeyAfterInsert once a new row
 * has its id.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrorex.tryfits.common.db.entity.ArticleData;
import com.pelrorex.tryfits.common.db.entity.JsonConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "ARTICLE_DATA", in the form greenDAO's generator gives its DAOs.
 */
public class ArticleDataDao extends AbstractDao<ArticleData, Long> {

    public static final String TABLENAME = "ARTICLE_DATA";

    /**
     * Properties of entity ArticleData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CoverUrl = new Property(1, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        /**
         * Typed String because that is the column type; the entity holds a List<String>, and
         * lablesConverter bridges the two.
         */
        public final static Property Lables = new Property(3, String.class, "lables", false, "LABLES");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
    }

    /**
     * One converter per DAO instance, shared by both bindValues overloads and readEntity.
     */
    private final JsonConverter.Labels lablesConverter = new JsonConverter.Labels();

    public ArticleDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COVER_URL\" TEXT ," + // 1: coverUrl
                "\"TITLE\" TEXT ," + // 2: title
                "\"LABLES\" TEXT ," + // 3: lables
                "\"CONTENT\" TEXT );"); // 4: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ArticleData entity) {
        // Clearing matters here because each null field skips its bind; without it, a reused
        // statement would keep that column's value from the previous article.
        stmt.clearBindings();

        // Statement parameters count from 1 while Property ordinals count from 0, so the column
        // with ordinal n binds at parameter n + 1; TITLE, ordinal 2, binds at 3.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(2, coverUrl);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        List<String> lables = entity.getLables();
        if (lables != null) {
            // A null list never reaches the converter and leaves the column NULL; an empty list is
            // passed to it and stored as whatever string it returns.
            stmt.bindString(4, lablesConverter.convertToDatabaseValue(lables));
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ArticleData entity) {
        // Binds exactly as the DatabaseStatement overload does; the two must change together, or
        // rows would differ by which statement type wrote them.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(2, coverUrl);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        List<String> lables = entity.getLables();
        if (lables != null) {
            stmt.bindString(4, lablesConverter.convertToDatabaseValue(lables));
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArticleData readEntity(Cursor cursor, int offset) {
        ArticleData entity = new ArticleData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArticleData entity, int offset) {
        // Cursor positions run from offset + 0 to offset + 4 in CREATE TABLE column order; with
        // offset 0, TITLE is read from position 2.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCoverUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The isNull check runs first, so a NULL column yields a null list without calling the
        // converter; a stored string goes through convertToEntityProperty.
        entity.setLables(cursor.isNull(offset + 3) ? null : lablesConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(ArticleData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArticleData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ArticleData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
