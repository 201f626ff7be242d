/*
 * Maps RMusic objects to rows of the RMUSIC SQLite table for greenDAO's AbstractDao, which calls
 * these hooks during its insert, update, load and query operations. Every method depends on one
 * shared column order: the Property ordinals, the CREATE TABLE column list, the 1-based bind
 * indices (ordinal + 1) and the cursor reads (offset + ordinal) must all agree. Adding or moving a
 * column therefore means changing all four together. Keys are the Long _id: a null id on insert
 * lets SQLite choose the row id, which updateKeyAfterInsert then copies back into the entity.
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
 * DAO for table "RMUSIC".
*/
public class RMusicDao extends AbstractDao<RMusic, Long> {

    /**
     * The table name as a constant; createTable and dropTable spell the same name inline, so a
     * rename has to touch all three.
     */
    public static final String TABLENAME = "RMUSIC";

    /**
     * Properties of entity RMusic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag. Each Property's ordinal is the column's index in
         * this table, which gives its cursor column (offset + ordinal) and its bind index (ordinal
         * + 1); for example, Tafid has ordinal 11, cursor column offset + 11 and bind index 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Albumid = new Property(2, Long.class, "albumid", false, "ALBUMID");
        public final static Property Albumname = new Property(3, String.class, "albumname", false, "ALBUMNAME");
        public final static Property Albumimg = new Property(4, String.class, "albumimg", false, "ALBUMIMG");
        public final static Property Artist = new Property(5, String.class, "artist", false, "ARTIST");
        public final static Property Artistid = new Property(6, String.class, "artistid", false, "ARTISTID");
        public final static Property Totaltime = new Property(7, String.class, "totaltime", false, "TOTALTIME");
        public final static Property PlayingPath = new Property(8, String.class, "playingPath", false, "PLAYING_PATH");
        public final static Property Playurl = new Property(9, String.class, "playurl", false, "PLAYURL");
        public final static Property Testurl = new Property(10, String.class, "testurl", false, "TESTURL");
        public final static Property Tafid = new Property(11, String.class, "tafid", false, "TAFID");
        /**
         * From here on the properties have primitive types: their columns are NOT NULL in
         * createTable, they are always bound, and they are read back without a null check.
         */
        public final static Property Trackno = new Property(12, int.class, "trackno", false, "TRACKNO");
        public final static Property IsFlac = new Property(13, int.class, "isFlac", false, "IS_FLAC");
        /**
         * A float held in a REAL column: bindValues widens it with bindDouble and readEntity
         * narrows it with getFloat, so 1.5f goes out as 1.5 and comes back as 1.5f.
         */
        public final static Property Price = new Property(14, float.class, "price", false, "PRICE");
        public final static Property Productid = new Property(15, long.class, "productid", false, "PRODUCTID");
        public final static Property State = new Property(16, int.class, "state", false, "STATE");
    }

    public RMusicDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Form used when the DAO is created inside a DaoSession; both forms take the database and
     * table metadata from the DaoConfig.
     */
    public RMusicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table is already there, so it can
        // run on every open; without it, a second call makes SQLite report an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, an alias of SQLite's rowid, so an insert with no bound id
        // gets a new one; without AUTOINCREMENT, the highest id can be handed out again after that
        // row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"RMUSIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ALBUMID\" INTEGER," + // 2: albumid
                "\"ALBUMNAME\" TEXT," + // 3: albumname
                "\"ALBUMIMG\" TEXT," + // 4: albumimg
                "\"ARTIST\" TEXT," + // 5: artist
                "\"ARTISTID\" TEXT," + // 6: artistid
                "\"TOTALTIME\" TEXT," + // 7: totaltime
                "\"PLAYING_PATH\" TEXT," + // 8: playingPath
                "\"PLAYURL\" TEXT," + // 9: playurl
                "\"TESTURL\" TEXT," + // 10: testurl
                "\"TAFID\" TEXT," + // 11: tafid
                "\"TRACKNO\" INTEGER NOT NULL ," + // 12: trackno
                "\"IS_FLAC\" INTEGER NOT NULL ," + // 13: isFlac
                "\"PRICE\" REAL NOT NULL ," + // 14: price
                "\"PRODUCTID\" INTEGER NOT NULL ," + // 15: productid
                "\"STATE\" INTEGER NOT NULL );"); // 16: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is missing does nothing instead of raising an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RMUSIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RMusic entity) {
        // greenDAO reuses compiled statements, and a null field below is skipped rather than
        // bound; clearing first makes every skipped slot NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, and so NULL, so on insert SQLite assigns the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long albumid = entity.getAlbumid();
        if (albumid != null) {
            stmt.bindLong(3, albumid);
        }

        String albumname = entity.getAlbumname();
        if (albumname != null) {
            stmt.bindString(4, albumname);
        }

        String albumimg = entity.getAlbumimg();
        if (albumimg != null) {
            stmt.bindString(5, albumimg);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(6, artist);
        }

        String artistid = entity.getArtistid();
        if (artistid != null) {
            stmt.bindString(7, artistid);
        }

        String totaltime = entity.getTotaltime();
        if (totaltime != null) {
            stmt.bindString(8, totaltime);
        }

        String playingPath = entity.getPlayingPath();
        if (playingPath != null) {
            stmt.bindString(9, playingPath);
        }

        String playurl = entity.getPlayurl();
        if (playurl != null) {
            stmt.bindString(10, playurl);
        }

        String testurl = entity.getTesturl();
        if (testurl != null) {
            stmt.bindString(11, testurl);
        }

        String tafid = entity.getTafid();
        if (tafid != null) {
            stmt.bindString(12, tafid);
        }
        // These five properties are declared with primitive types, so they are bound
        // unconditionally into slots 13 to 17, matching the NOT NULL columns.
        stmt.bindLong(13, entity.getTrackno());
        stmt.bindLong(14, entity.getIsFlac());
        stmt.bindDouble(15, entity.getPrice());
        stmt.bindLong(16, entity.getProductid());
        stmt.bindLong(17, entity.getState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RMusic entity) {
        // Same bindings for Android's own SQLiteStatement; the base class may call either
        // overload, so both must bind the same values at the same indices.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long albumid = entity.getAlbumid();
        if (albumid != null) {
            stmt.bindLong(3, albumid);
        }

        String albumname = entity.getAlbumname();
        if (albumname != null) {
            stmt.bindString(4, albumname);
        }

        String albumimg = entity.getAlbumimg();
        if (albumimg != null) {
            stmt.bindString(5, albumimg);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(6, artist);
        }

        String artistid = entity.getArtistid();
        if (artistid != null) {
            stmt.bindString(7, artistid);
        }

        String totaltime = entity.getTotaltime();
        if (totaltime != null) {
            stmt.bindString(8, totaltime);
        }

        String playingPath = entity.getPlayingPath();
        if (playingPath != null) {
            stmt.bindString(9, playingPath);
        }

        String playurl = entity.getPlayurl();
        if (playurl != null) {
            stmt.bindString(10, playurl);
        }

        String testurl = entity.getTesturl();
        if (testurl != null) {
            stmt.bindString(11, testurl);
        }

        String tafid = entity.getTafid();
        if (tafid != null) {
            stmt.bindString(12, tafid);
        }
        stmt.bindLong(13, entity.getTrackno());
        stmt.bindLong(14, entity.getIsFlac());
        stmt.bindDouble(15, entity.getPrice());
        stmt.bindLong(16, entity.getProductid());
        stmt.bindLong(17, entity.getState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column at offset, giving null when it holds NULL, so a key can be had
        // without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RMusic readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row. offset is where this table's columns start in the
        // cursor: 0 for a plain query, larger when they follow other columns (offset 3 puts name
        // at column 4). Nullable columns go through isNull first, because getLong on NULL returns
        // 0 rather than null.
        RMusic entity = new RMusic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // albumid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // albumname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // albumimg
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // artist
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // artistid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // totaltime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // playingPath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // playurl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // testurl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tafid
            cursor.getInt(offset + 12), // trackno
            cursor.getInt(offset + 13), // isFlac
            cursor.getFloat(offset + 14), // price
            cursor.getLong(offset + 15), // productid
            cursor.getInt(offset + 16) // state
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RMusic entity, int offset) {
        // Overwrites every field of an existing entity from the row; the reads must stay in the
        // same column order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbumid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAlbumname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlbumimg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArtist(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArtistid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTotaltime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPlayingPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPlayurl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTesturl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTafid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // No isNull check here, because the schema forbids NULL in these five columns.
        entity.setTrackno(cursor.getInt(offset + 12));
        entity.setIsFlac(cursor.getInt(offset + 13));
        entity.setPrice(cursor.getFloat(offset + 14));
        entity.setProductid(cursor.getLong(offset + 15));
        entity.setState(cursor.getInt(offset + 16));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RMusic entity, long rowId) {
        // After an insert, the new row id becomes the entity's id, so hasKey turns true and later
        // saves target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RMusic entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RMusic entity) {
        // Unlike getKey, this dereferences entity, so the argument must not be null; a null id
        // means the object has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
