/*
 * Maps MusicDetail objects to the MUSIC_DETAIL table through greenDAO's AbstractDao. It creates
 * and drops the table, binds an entity's six fields to statement parameters for writes, and
 * rebuilds entities from cursor columns for reads. Four things share one column order: Properties,
 * createTable, the bind indices 1 to 6 and the cursor offsets 0 to 5. A change to one must be made
 * in all four. The Long id is the key, and after an insert the row id the database assigned is
 * copied back into the entity.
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
 * DAO for table "MUSIC_DETAIL".
*/
public class MusicDetailDao extends AbstractDao<MusicDetail, Long> {

    public static final String TABLENAME = "MUSIC_DETAIL";

    /**
     * Properties of entity MusicDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the cursor offsets used in readEntity. Only the id, mapped to the
         * _id column, is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Artistname = new Property(2, String.class, "artistname", false, "ARTISTNAME");
        public final static Property Albumid = new Property(3, Long.class, "albumid", false, "ALBUMID");
        public final static Property Albumname = new Property(4, String.class, "albumname", false, "ALBUMNAME");
        public final static Property Albumimg = new Property(5, String.class, "albumimg", false, "ALBUMIMG");
    }

    public MusicDetailDao(DaoConfig config) {
        super(config);
    }
    
    public MusicDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it when
        // the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so in SQLite it is the row id itself, and a row
        // inserted with a NULL id gets a fresh one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ARTISTNAME\" TEXT," + // 2: artistname
                "\"ALBUMID\" INTEGER," + // 3: albumid
                "\"ALBUMNAME\" TEXT," + // 4: albumname
                "\"ALBUMIMG\" TEXT);"); // 5: albumimg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicDetail entity) {
        // The statement is reused across entities and null fields are skipped below. Without this
        // clear, a skipped parameter would keep the previous entity's value instead of being
        // written as NULL.
        stmt.clearBindings();

        // Bind indices are one-based, one more than the matching Properties ordinal: id is
        // parameter 1 and albumimg is parameter 6.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String artistname = entity.getArtistname();
        if (artistname != null) {
            stmt.bindString(3, artistname);
        }

        Long albumid = entity.getAlbumid();
        if (albumid != null) {
            stmt.bindLong(4, albumid);
        }

        String albumname = entity.getAlbumname();
        if (albumname != null) {
            stmt.bindString(5, albumname);
        }

        String albumimg = entity.getAlbumimg();
        if (albumimg != null) {
            stmt.bindString(6, albumimg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicDetail entity) {
        // Binds the same values as the DatabaseStatement variant, but for the platform
        // SQLiteStatement. The indices in both methods must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String artistname = entity.getArtistname();
        if (artistname != null) {
            stmt.bindString(3, artistname);
        }

        Long albumid = entity.getAlbumid();
        if (albumid != null) {
            stmt.bindLong(4, albumid);
        }

        String albumname = entity.getAlbumname();
        if (albumname != null) {
            stmt.bindString(5, albumname);
        }

        String albumimg = entity.getAlbumimg();
        if (albumimg != null) {
            stmt.bindString(6, albumimg);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain select, and
        // larger when other columns come first. The key is the first of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MusicDetail readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL in the database stays null in the
        // entity. Otherwise it would become whatever getLong or getString returns for a NULL
        // column.
        MusicDetail entity = new MusicDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // artistname
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // albumid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // albumname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // albumimg
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MusicDetail entity, int offset) {
        // Fills an existing instance in place with the same offsets as the constructor path,
        // overwriting all six fields, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArtistname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAlbumid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAlbumname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlbumimg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MusicDetail entity, long rowId) {
        // Example: an entity inserted with a null id that the database stores as row 7 returns 7
        // from getId() afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MusicDetail entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicDetail entity) {
        // False means no id has been set yet, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update stored rows of this entity by key.
        return true;
    }
    
}
