/*
 * Maps DownloadAlbum entities to and from the five-column DOWNLOAD_ALBUM table. It creates and
 * drops the table, binds an entity's fields to statement parameters for inserts and updates, and
 * reads a cursor row back into a new or an existing entity. Column order is shared by Properties,
 * the CREATE TABLE text, the bind indexes (ordinal plus one) and the cursor offsets, so a column
 * change must be made in all four places. The row id serves as the key, and every entity this DAO
 * attaches receives the session, so it can lazily load its download tasks.
 */
package com.lannero.music.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "DOWNLOAD_ALBUM".
*/
public class DownloadAlbumDao extends AbstractDao<DownloadAlbum, Long> {

    public static final String TABLENAME = "DOWNLOAD_ALBUM";

    /**
     * Properties of entity DownloadAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the _id column; the same ordinal is the cursor
         * offset readKey uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Artists = new Property(2, String.class, "artists", false, "ARTISTS");
        public final static Property Smallimg = new Property(3, String.class, "smallimg", false, "SMALLIMG");
        public final static Property Total = new Property(4, Integer.class, "total", false, "TOTAL");
    }

    /**
     * Kept so attachEntity can pass it to each entity; it stays null when the DAO is built with
     * the config-only constructor.
     */
    private DaoSession daoSession;

    /**
     * With no session, attached entities get a null session, and their update, delete, refresh and
     * getDownloadTaskList calls throw DaoException as detached.
     */
    public DownloadAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there, so it
        // can run on an existing schema without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns the row id itself when parameter 1 is left
        // unbound on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ALBUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ARTISTS\" TEXT," + // 2: artists
                "\"SMALLIMG\" TEXT," + // 3: smallimg
                "\"TOTAL\" INTEGER);"); // 4: total
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ALBUM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadAlbum entity) {
        // The statement is reused between entities and a null field skips its bind; without
        // clearing, the previous entity's value would stay at that index. For example, after an
        // album with total 12, a next album with total null would still be written with 12.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, letting SQLite choose the key, which
        // updateKeyAfterInsert then writes back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String artists = entity.getArtists();
        if (artists != null) {
            stmt.bindString(3, artists);
        }

        String smallimg = entity.getSmallimg();
        if (smallimg != null) {
            stmt.bindString(4, smallimg);
        }

        Integer total = entity.getTotal();
        if (total != null) {
            // The Integer total is widened to long for SQLite's integer binding, which loses
            // nothing.
            stmt.bindLong(5, total);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadAlbum entity) {
        // Same bindings as the DatabaseStatement version above, for the plain Android statement
        // type; the two methods must bind the same indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String artists = entity.getArtists();
        if (artists != null) {
            stmt.bindString(3, artists);
        }

        String smallimg = entity.getSmallimg();
        if (smallimg != null) {
            stmt.bindString(4, smallimg);
        }

        Integer total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(5, total);
        }
    }

    @Override
    protected final void attachEntity(DownloadAlbum entity) {
        super.attachEntity(entity);
        // Hands the entity this session, so its getDownloadTaskList, update, delete and refresh
        // work instead of throwing as detached.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is nonzero when
        // another table's columns come first, as in DownloadTaskDao's deep join, where album
        // columns start at 24.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadAlbum readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so SQL NULL becomes a Java null instead of the
        // 0 that getLong or getInt would return.
        DownloadAlbum entity = new DownloadAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // artists
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // smallimg
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // total
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadAlbum entity, int offset) {
        // Overwrites every field of an existing instance in place, nulls included, so a refreshed
        // entity holds exactly what the row holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArtists(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSmallimg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTotal(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadAlbum entity, long rowId) {
        // Writes the SQLite row id back into the entity, so an album inserted with a null id
        // carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadAlbum entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadAlbum entity) {
        // Unlike getKey, this expects a non-null entity and calls getId on it directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
