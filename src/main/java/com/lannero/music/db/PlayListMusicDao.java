/*
 * Maps PlayListMusic entries to the PLAY_LIST_MUSIC table and runs the query behind
 * PlayList.getMusics. Writes bind the five fields to parameters 1 to 5, and reads take them from
 * cursor offsets 0 to 4, in the order Properties lists them. The id column uses AUTOINCREMENT, and
 * the assigned row id is copied back to the entity after an insert. The relation query selects the
 * rows whose PLAY_LIST_ID equals a given playlist id. It is built once, kept in a field, and has
 * its parameter rebound on each call.
 */
package com.lannero.music.db;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "PLAY_LIST_MUSIC".
*/
public class PlayListMusicDao extends AbstractDao<PlayListMusic, Long> {

    public static final String TABLENAME = "PLAY_LIST_MUSIC";

    /**
     * Properties of entity PlayListMusic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 match the cursor offsets in readEntity. PlayListId is the property the
         * relation query filters on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlayListId = new Property(1, Long.class, "playListId", false, "PLAY_LIST_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property AlbumId = new Property(3, Long.class, "albumId", false, "ALBUM_ID");
        public final static Property MusicId = new Property(4, Long.class, "musicId", false, "MUSIC_ID");
    }

    /**
     * Built lazily on the first relation lookup and reused afterwards. It is created while holding
     * this DAO's monitor.
     */
    private Query<PlayListMusic> playList_MusicsQuery;

    public PlayListMusicDao(DaoConfig config) {
        super(config);
    }
    
    public PlayListMusicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, so ids keep growing even
        // after entries are removed.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_LIST_MUSIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PLAY_LIST_ID\" INTEGER," + // 1: playListId
                "\"TYPE\" TEXT," + // 2: type
                "\"ALBUM_ID\" INTEGER," + // 3: albumId
                "\"MUSIC_ID\" INTEGER);"); // 4: musicId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_LIST_MUSIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayListMusic entity) {
        // Cleared so that null fields skipped below are written as NULL instead of keeping the
        // previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A row stored with NULL here is never returned by _queryPlayList_Musics for any non-null
        // playlist id.
        Long playListId = entity.getPlayListId();
        if (playListId != null) {
            stmt.bindLong(2, playListId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(4, albumId);
        }

        Long musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindLong(5, musicId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayListMusic entity) {
        // Binds the same values as the DatabaseStatement variant, for the platform
        // SQLiteStatement. Both must keep the same indices.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long playListId = entity.getPlayListId();
        if (playListId != null) {
            stmt.bindLong(2, playListId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(4, albumId);
        }

        Long musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindLong(5, musicId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PlayListMusic readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a missing album id or music id stays null
        // instead of becoming a number.
        PlayListMusic entity = new PlayListMusic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // playListId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // albumId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // musicId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayListMusic entity, int offset) {
        // Overwrites all five fields of an existing instance, nulls included, using the same
        // offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlayListId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAlbumId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMusicId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PlayListMusic entity, long rowId) {
        // Example: an entry inserted with a null id that is given row 12 returns 12 from getId()
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PlayListMusic entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayListMusic entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "musics" to-many relationship of PlayList. */
    public List<PlayListMusic> _queryPlayList_Musics(Long playListId) {
        // Checking and building inside the lock stops two threads on first use from each building
        // a query. After that the shared template is only read.
        synchronized (this) {
            if (playList_MusicsQuery == null) {
                QueryBuilder<PlayListMusic> queryBuilder = queryBuilder();
                // The null passed to eq is a placeholder. The condition becomes bound parameter 0,
                // which is filled on each call below.
                queryBuilder.where(Properties.PlayListId.eq(null));
                playList_MusicsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not change what other threads see.
        Query<PlayListMusic> query = playList_MusicsQuery.forCurrentThread();
        // Example: _queryPlayList_Musics(5) runs with PLAY_LIST_ID bound to 5 and returns every
        // entry whose playListId is 5. No ordering is set here.
        query.setParameter(0, playListId);
        // Returns an empty list when no entry matches.
        return query.list();
    }

}
