/*
 * Maps RecentPlayMusic objects to the RECENT_PLAY_MUSIC table for greenDAO's AbstractDao. The
 * Property ordinals, the CREATE TABLE column list, the bind indices (ordinal + 1) and the cursor
 * columns (offset + ordinal) share one order, so a column change touches all of them. Every column
 * except _id may hold NULL, so each field is bound only when it is non-null and read back through
 * an isNull check. A null id on insert lets SQLite pick the row id, which updateKeyAfterInsert
 * copies into the entity.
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
 * DAO for table "RECENT_PLAY_MUSIC".
*/
public class RecentPlayMusicDao extends AbstractDao<RecentPlayMusic, Long> {

    /**
     * Same name as the quoted literal in createTable and dropTable; keep the three in step.
     */
    public static final String TABLENAME = "RECENT_PLAY_MUSIC";

    /**
     * Properties of entity RecentPlayMusic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; for example, PlayedAt's ordinal 7 means cursor column offset + 7
         * and bind index 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Albumid = new Property(1, Long.class, "albumid", false, "ALBUMID");
        public final static Property Albumname = new Property(2, String.class, "albumname", false, "ALBUMNAME");
        public final static Property Albumimg = new Property(3, String.class, "albumimg", false, "ALBUMIMG");
        public final static Property Artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Totaltime = new Property(6, String.class, "totaltime", false, "TOTALTIME");
        /**
         * Long rather than long, so this column has no NOT NULL constraint and a missing time
         * round-trips as null.
         */
        public final static Property PlayedAt = new Property(7, Long.class, "playedAt", false, "PLAYED_AT");
        public final static Property AudioCategoryId = new Property(8, String.class, "audioCategoryId", false, "AUDIO_CATEGORY_ID");
    }

    public RecentPlayMusicDao(DaoConfig config) {
        super(config);
    }
    
    public RecentPlayMusicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated creation harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases the rowid; without AUTOINCREMENT, deleting the newest
        // row can let its id be reused by the next insert.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_PLAY_MUSIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ALBUMID\" INTEGER," + // 1: albumid
                "\"ALBUMNAME\" TEXT," + // 2: albumname
                "\"ALBUMIMG\" TEXT," + // 3: albumimg
                "\"ARTIST\" TEXT," + // 4: artist
                "\"NAME\" TEXT," + // 5: name
                "\"TOTALTIME\" TEXT," + // 6: totaltime
                "\"PLAYED_AT\" INTEGER," + // 7: playedAt
                "\"AUDIO_CATEGORY_ID\" TEXT);"); // 8: audioCategoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_PLAY_MUSIC\"";
        db.execSQL(sql);
    }

    /**
     * Called by the base class to fill insert statements; bind indices are 1-based, one more than
     * the Property ordinals.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentPlayMusic entity) {
        // The compiled statement is reused across entities; clearing it makes each null field
        // below bind as NULL instead of keeping the prior entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long albumid = entity.getAlbumid();
        if (albumid != null) {
            stmt.bindLong(2, albumid);
        }

        String albumname = entity.getAlbumname();
        if (albumname != null) {
            stmt.bindString(3, albumname);
        }

        String albumimg = entity.getAlbumimg();
        if (albumimg != null) {
            stmt.bindString(4, albumimg);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(5, artist);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String totaltime = entity.getTotaltime();
        if (totaltime != null) {
            stmt.bindString(7, totaltime);
        }

        // A null playedAt is skipped and so stored as NULL, not 0.
        Long playedAt = entity.getPlayedAt();
        if (playedAt != null) {
            stmt.bindLong(8, playedAt);
        }

        String audioCategoryId = entity.getAudioCategoryId();
        if (audioCategoryId != null) {
            stmt.bindString(9, audioCategoryId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentPlayMusic entity) {
        // Mirror of the overload above for Android's SQLiteStatement; the base class may call
        // either, so the two must bind the same values at the same indices.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long albumid = entity.getAlbumid();
        if (albumid != null) {
            stmt.bindLong(2, albumid);
        }

        String albumname = entity.getAlbumname();
        if (albumname != null) {
            stmt.bindString(3, albumname);
        }

        String albumimg = entity.getAlbumimg();
        if (albumimg != null) {
            stmt.bindString(4, albumimg);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(5, artist);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String totaltime = entity.getTotaltime();
        if (totaltime != null) {
            stmt.bindString(7, totaltime);
        }

        Long playedAt = entity.getPlayedAt();
        if (playedAt != null) {
            stmt.bindLong(8, playedAt);
        }

        String audioCategoryId = entity.getAudioCategoryId();
        if (audioCategoryId != null) {
            stmt.bindString(9, audioCategoryId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset; the result is null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RecentPlayMusic readEntity(Cursor cursor, int offset) {
        // offset is where these nine columns begin in the cursor: 0 unless they follow other
        // columns (offset 2 puts name at column 7). Every column goes through isNull, because
        // getLong on NULL returns 0 rather than null.
        RecentPlayMusic entity = new RecentPlayMusic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // albumid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // albumname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // albumimg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // artist
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // totaltime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // playedAt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // audioCategoryId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecentPlayMusic entity, int offset) {
        // Refills an existing object from the row in the same column order as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlbumid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAlbumname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAlbumimg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArtist(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTotaltime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPlayedAt(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setAudioCategoryId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RecentPlayMusic entity, long rowId) {
        // Stores the row id SQLite chose, so hasKey becomes true and the object now refers to that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RecentPlayMusic entity) {
        // A null entity yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentPlayMusic entity) {
        // Dereferences entity, so a null argument is not allowed here, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
