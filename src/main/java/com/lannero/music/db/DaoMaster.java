/*
 * Defines the SQLite schema of nine entity tables and hands out sessions over it. createAllTables
 * and dropAllTables call each DAO's createTable or dropTable in turn. OpenHelper builds the tables
 * when a database is first created, and DevOpenHelper upgrades by dropping and rebuilding them, so
 * a version change discards every stored row. The DaoMaster constructor registers each DAO class
 * so that daoConfigMap holds one config per entity, and newSession passes that map on. The usual
 * order is: open a helper, wrap its database in a DaoMaster, then call newSession.
 */
package com.lannero.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 35): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The helper compares this with the version stored in the database file, so raising it makes
     * existing databases go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 35;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        RMusicDao.createTable(db, ifNotExists);
        AlbumDao.createTable(db, ifNotExists);
        PlayListDao.createTable(db, ifNotExists);
        PlayListMusicDao.createTable(db, ifNotExists);
        DownloadTaskDao.createTable(db, ifNotExists);
        DownloadAlbumDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        MusicDetailDao.createTable(db, ifNotExists);
        RecentPlayMusicDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        RMusicDao.dropTable(db, ifExists);
        AlbumDao.dropTable(db, ifExists);
        PlayListDao.dropTable(db, ifExists);
        PlayListMusicDao.dropTable(db, ifExists);
        DownloadTaskDao.dropTable(db, ifExists);
        DownloadAlbumDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        MusicDetailDao.dropTable(db, ifExists);
        RecentPlayMusicDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade to subclasses and supplies only table creation.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i( "greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a database that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i( "greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table absent from the old schema does not abort the drop.
            // onCreate then rebuilds every table at newVersion, empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database adapter before registering the
        // DAOs.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds an entry to daoConfigMap, which every DaoSession built below
        // receives. A DAO left out here would have no config in any session.
        registerDaoClass(RMusicDao.class);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(PlayListDao.class);
        registerDaoClass(PlayListMusicDao.class);
        registerDaoClass(DownloadTaskDao.class);
        registerDaoClass(DownloadAlbumDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(MusicDetailDao.class);
        registerDaoClass(RecentPlayMusicDao.class);
    }
    
    public DaoSession newSession() {
        // The Session scope makes loads of the same key within one session return the same object
        // instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Uses DevOpenHelper, so opening a file with an older schema version wipes its data. Each call
     * builds a new helper and master.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
}
