/*
 * Defines the database schema at version 11 for the twenty entity tables and opens sessions over
 * it. The static createAllTables and dropAllTables run each DAO's table statement in one fixed
 * order. SchemaOpenHelper creates every table when the database is first made, and
 * DevUpgradeHelper handles a version change by dropping all tables and creating them again, which
 * throws away stored rows. The constructor registers each DAO class so the master's config map is
 * full before newDaoSession passes it to a DaoSession.
 */
package com.pelrorex.tryfits.common.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
*/
public class SchemaDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the master; a database stored at a lower version makes
     * the helper call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists is forwarded unchanged to each DAO: true tolerates tables that already
        // exist, false expects none of them to exist yet.
        ActionDataDao.createTable(db, ifNotExists);
        AdDataDao.createTable(db, ifNotExists);
        ArticleDataDao.createTable(db, ifNotExists);
        CommentNotificationDao.createTable(db, ifNotExists);
        CourseInfoDataDao.createTable(db, ifNotExists);
        InteractionNotificationDao.createTable(db, ifNotExists);
        LessonSourceDataDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        MusicSourceDao.createTable(db, ifNotExists);
        PlanSourceDataDao.createTable(db, ifNotExists);
        PlanTrainsDao.createTable(db, ifNotExists);
        ProgressDataDao.createTable(db, ifNotExists);
        RunSplitModelDao.createTable(db, ifNotExists);
        SearchRecordDataDao.createTable(db, ifNotExists);
        SourceDataDao.createTable(db, ifNotExists);
        StepModelDao.createTable(db, ifNotExists);
        SystemNotificationDao.createTable(db, ifNotExists);
        TraceLocationDao.createTable(db, ifNotExists);
        UserDataDao.createTable(db, ifNotExists);
        UserRunDataDao.createTable(db, ifNotExists);
    }
	
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // ifExists is forwarded unchanged to each DAO, so with true a table that is not there does
        // not stop the drops that follow it.
        ActionDataDao.dropTable(db, ifExists);
        AdDataDao.dropTable(db, ifExists);
        ArticleDataDao.dropTable(db, ifExists);
        CommentNotificationDao.dropTable(db, ifExists);
        CourseInfoDataDao.dropTable(db, ifExists);
        InteractionNotificationDao.dropTable(db, ifExists);
        LessonSourceDataDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        MusicSourceDao.dropTable(db, ifExists);
        PlanSourceDataDao.dropTable(db, ifExists);
        PlanTrainsDao.dropTable(db, ifExists);
        ProgressDataDao.dropTable(db, ifExists);
        RunSplitModelDao.dropTable(db, ifExists);
        SearchRecordDataDao.dropTable(db, ifExists);
        SourceDataDao.dropTable(db, ifExists);
        StepModelDao.dropTable(db, ifExists);
        SystemNotificationDao.dropTable(db, ifExists);
        TraceLocationDao.dropTable(db, ifExists);
        UserDataDao.dropTable(db, ifExists);
        UserRunDataDao.dropTable(db, ifExists);
    }
    
    /**
     * Both constructors fix the version to SCHEMA_VERSION, so callers pick only the file name and
     * optional cursor factory; subclasses decide how an upgrade is done.
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a database that does not exist yet, so
            // no tables are expected.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class DevUpgradeHelper extends SchemaOpenHelper {
        public DevUpgradeHelper(Context context, String name) {
            super(context, name);
        }

        public DevUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes true so that tables missing from an older schema do not stop the drop of the
            // rest.
            dropAllTables(db, true);
            // Recreates every table at the current schema, leaving them all empty after any
            // version change.
            onCreate(db);
        }
    }

    /**
     * Opens or creates the named database through DevUpgradeHelper, so a version mismatch wipes
     * all tables, then returns a session with the default Session identity scope.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevUpgradeHelper(context, name).getWritableDb();
        SchemaDaoMaster daoMaster = new SchemaDaoMaster(db);
        return daoMaster.newDaoSession();
    }

    public SchemaDaoMaster(SQLiteDatabase db) {
        // Wraps the platform SQLiteDatabase in greenDAO's Database interface and hands it to the
        // main constructor.
        this(new StandardDatabase(db));
    }

    public SchemaDaoMaster(Database db) {
        // Each registerDaoClass call adds a config to daoConfigMap; DaoSession reads all twenty
        // entries, so this list must match the one in its constructor.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ActionDataDao.class);
        registerDaoClass(AdDataDao.class);
        registerDaoClass(ArticleDataDao.class);
        registerDaoClass(CommentNotificationDao.class);
        registerDaoClass(CourseInfoDataDao.class);
        registerDaoClass(InteractionNotificationDao.class);
        registerDaoClass(LessonSourceDataDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(MusicSourceDao.class);
        registerDaoClass(PlanSourceDataDao.class);
        registerDaoClass(PlanTrainsDao.class);
        registerDaoClass(ProgressDataDao.class);
        registerDaoClass(RunSplitModelDao.class);
        registerDaoClass(SearchRecordDataDao.class);
        registerDaoClass(SourceDataDao.class);
        registerDaoClass(StepModelDao.class);
        registerDaoClass(SystemNotificationDao.class);
        registerDaoClass(TraceLocationDao.class);
        registerDaoClass(UserDataDao.class);
        registerDaoClass(UserRunDataDao.class);
    }
    
    public DaoSession newDaoSession() {
        // Default session scope: entities loaded through this session are cached by key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newDaoSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession() {
        // Generic entry point from AbstractDaoMaster; returns the same kind of DaoSession as
        // newDaoSession, typed as the base class.
        return newDaoSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newDaoSession(type);
    }
    
}
