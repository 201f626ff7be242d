/*
 * Maps DownloadTask entities to the 24-column DOWNLOAD_TASK table keyed by MUSIC_ID, and joins
 * each task to its DOWNLOAD_ALBUM row. Plain reads and writes go through the bind and read
 * methods, whose parameter indexes and cursor offsets follow the Properties ordinals. Two relation
 * paths depend on the shared session. DownloadAlbum.getDownloadTaskList calls
 * _queryDownloadAlbum_DownloadTaskList, which selects tasks by ALBUM_ID. The deep-load methods run
 * one LEFT JOIN query whose rows carry task columns first and album columns after, and
 * loadCurrentDeep splits each row into a task and its album. Boolean fields are stored as INTEGER
 * 0 or 1.
 */
package com.lannero.music.db;

import java.util.List;
import java.util.ArrayList;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "DOWNLOAD_TASK".
*/
public class DownloadTaskDao extends AbstractDao<DownloadTask, Long> {

    public static final String TABLENAME = "DOWNLOAD_TASK";

    /**
     * Properties of entity DownloadTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * musicId is the primary key, so the table holds one row per musicId; inserting a second
         * task with the same musicId conflicts with the existing row.
         */
        public final static Property MusicId = new Property(0, Long.class, "musicId", true, "MUSIC_ID");
        /**
         * albumId links a task to DownloadAlbum's _id; both the relation query and the deep join
         * match on this column.
         */
        public final static Property AlbumId = new Property(1, Long.class, "albumId", false, "ALBUM_ID");
        public final static Property ImgUrl = new Property(2, String.class, "imgUrl", false, "IMG_URL");
        public final static Property DownloadUrl = new Property(3, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property Category = new Property(4, Integer.class, "category", false, "CATEGORY");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        public final static Property Artist = new Property(6, String.class, "artist", false, "ARTIST");
        public final static Property SavePath = new Property(7, String.class, "savePath", false, "SAVE_PATH");
        public final static Property TotalTime = new Property(8, String.class, "totalTime", false, "TOTAL_TIME");
        public final static Property FinishedSize = new Property(9, Long.class, "finishedSize", false, "FINISHED_SIZE");
        public final static Property TotalSize = new Property(10, Long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property Percent = new Property(11, Integer.class, "percent", false, "PERCENT");
        public final static Property Speed = new Property(12, Integer.class, "speed", false, "SPEED");
        public final static Property DownloadState = new Property(13, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property Accountno = new Property(14, String.class, "accountno", false, "ACCOUNTNO");
        /**
         * Istodelete and FoundFlacMark are Boolean in Java but are stored as INTEGER 0 or 1, and
         * null is stored as NULL.
         */
        public final static Property Istodelete = new Property(15, Boolean.class, "istodelete", false, "ISTODELETE");
        public final static Property Insertdate = new Property(16, Long.class, "insertdate", false, "INSERTDATE");
        public final static Property Date = new Property(17, String.class, "date", false, "DATE");
        public final static Property Authorization = new Property(18, String.class, "authorization", false, "AUTHORIZATION");
        public final static Property Securitytoken = new Property(19, String.class, "securitytoken", false, "SECURITYTOKEN");
        public final static Property FoundFlacMark = new Property(20, Boolean.class, "foundFlacMark", false, "FOUND_FLAC_MARK");
        public final static Property Validatecode = new Property(21, String.class, "validatecode", false, "VALIDATECODE");
        public final static Property AlbumCategory = new Property(22, Integer.class, "albumCategory", false, "ALBUM_CATEGORY");
        public final static Property MusicName = new Property(23, String.class, "musicName", false, "MUSIC_NAME");
    }

    /**
     * The deep-load methods reach the DownloadAlbum DAO through this session, so they need a DAO
     * built with the session constructor.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared; each call takes a per-thread copy through
     * forCurrentThread before setting its parameter.
     */
    private Query<DownloadTask> downloadAlbum_DownloadTaskListQuery;

    public DownloadTaskDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MUSIC_ID is INTEGER PRIMARY KEY and therefore the SQLite row id. ALBUM_ID is a plain
        // INTEGER with no foreign-key constraint, so a task may point at an album row that does
        // not exist; the deep join's LEFT JOIN still returns such a task.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK\" (" + //
                "\"MUSIC_ID\" INTEGER PRIMARY KEY ," + // 0: musicId
                "\"ALBUM_ID\" INTEGER," + // 1: albumId
                "\"IMG_URL\" TEXT," + // 2: imgUrl
                "\"DOWNLOAD_URL\" TEXT," + // 3: downloadUrl
                "\"CATEGORY\" INTEGER," + // 4: category
                "\"FILE_NAME\" TEXT," + // 5: fileName
                "\"ARTIST\" TEXT," + // 6: artist
                "\"SAVE_PATH\" TEXT," + // 7: savePath
                "\"TOTAL_TIME\" TEXT," + // 8: totalTime
                "\"FINISHED_SIZE\" INTEGER," + // 9: finishedSize
                "\"TOTAL_SIZE\" INTEGER," + // 10: totalSize
                "\"PERCENT\" INTEGER," + // 11: percent
                "\"SPEED\" INTEGER," + // 12: speed
                "\"DOWNLOAD_STATE\" INTEGER," + // 13: downloadState
                "\"ACCOUNTNO\" TEXT," + // 14: accountno
                "\"ISTODELETE\" INTEGER," + // 15: istodelete
                "\"INSERTDATE\" INTEGER," + // 16: insertdate
                "\"DATE\" TEXT," + // 17: date
                "\"AUTHORIZATION\" TEXT," + // 18: authorization
                "\"SECURITYTOKEN\" TEXT," + // 19: securitytoken
                "\"FOUND_FLAC_MARK\" INTEGER," + // 20: foundFlacMark
                "\"VALIDATECODE\" TEXT," + // 21: validatecode
                "\"ALBUM_CATEGORY\" INTEGER," + // 22: albumCategory
                "\"MUSIC_NAME\" TEXT);"); // 23: musicName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTask entity) {
        // The statement is reused and null fields skip their bind, so clearing first makes every
        // skipped index NULL instead of leaving the previous task's value there. For example, a
        // stale savePath from the last insert would otherwise be written again.
        stmt.clearBindings();

        Long musicId = entity.getMusicId();
        // A null musicId leaves parameter 1 as NULL, so SQLite assigns a row id, which
        // updateKeyAfterInsert copies back into musicId.
        if (musicId != null) {
            stmt.bindLong(1, musicId);
        }

        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(2, albumId);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        Integer category = entity.getCategory();
        if (category != null) {
            // Integer fields go through bindLong; the widening from int to long is lossless.
            stmt.bindLong(5, category);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(7, artist);
        }

        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(8, savePath);
        }

        String totalTime = entity.getTotalTime();
        if (totalTime != null) {
            stmt.bindString(9, totalTime);
        }

        Long finishedSize = entity.getFinishedSize();
        if (finishedSize != null) {
            stmt.bindLong(10, finishedSize);
        }

        Long totalSize = entity.getTotalSize();
        if (totalSize != null) {
            stmt.bindLong(11, totalSize);
        }

        Integer percent = entity.getPercent();
        if (percent != null) {
            stmt.bindLong(12, percent);
        }

        Integer speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindLong(13, speed);
        }

        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(14, downloadState);
        }

        String accountno = entity.getAccountno();
        if (accountno != null) {
            stmt.bindString(15, accountno);
        }

        Boolean istodelete = entity.getIstodelete();
        if (istodelete != null) {
            // A Boolean is written as 1 or 0 and null stays NULL, so all three states survive a
            // round trip. For example, true binds 1, and readEntity turns the 1 back into true
            // through getShort(...) != 0.
            stmt.bindLong(16, istodelete ? 1L: 0L);
        }

        Long insertdate = entity.getInsertdate();
        if (insertdate != null) {
            stmt.bindLong(17, insertdate);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(18, date);
        }

        String authorization = entity.getAuthorization();
        if (authorization != null) {
            stmt.bindString(19, authorization);
        }

        String securitytoken = entity.getSecuritytoken();
        if (securitytoken != null) {
            stmt.bindString(20, securitytoken);
        }

        Boolean foundFlacMark = entity.getFoundFlacMark();
        if (foundFlacMark != null) {
            stmt.bindLong(21, foundFlacMark ? 1L: 0L);
        }

        String validatecode = entity.getValidatecode();
        if (validatecode != null) {
            stmt.bindString(22, validatecode);
        }

        Integer albumCategory = entity.getAlbumCategory();
        if (albumCategory != null) {
            stmt.bindLong(23, albumCategory);
        }

        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(24, musicName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTask entity) {
        // Mirror of the DatabaseStatement version for the Android statement type; the two methods
        // must bind the same 24 indexes in the same order.
        stmt.clearBindings();

        Long musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindLong(1, musicId);
        }

        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(2, albumId);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        Integer category = entity.getCategory();
        if (category != null) {
            stmt.bindLong(5, category);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(7, artist);
        }

        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(8, savePath);
        }

        String totalTime = entity.getTotalTime();
        if (totalTime != null) {
            stmt.bindString(9, totalTime);
        }

        Long finishedSize = entity.getFinishedSize();
        if (finishedSize != null) {
            stmt.bindLong(10, finishedSize);
        }

        Long totalSize = entity.getTotalSize();
        if (totalSize != null) {
            stmt.bindLong(11, totalSize);
        }

        Integer percent = entity.getPercent();
        if (percent != null) {
            stmt.bindLong(12, percent);
        }

        Integer speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindLong(13, speed);
        }

        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(14, downloadState);
        }

        String accountno = entity.getAccountno();
        if (accountno != null) {
            stmt.bindString(15, accountno);
        }

        Boolean istodelete = entity.getIstodelete();
        if (istodelete != null) {
            stmt.bindLong(16, istodelete ? 1L: 0L);
        }

        Long insertdate = entity.getInsertdate();
        if (insertdate != null) {
            stmt.bindLong(17, insertdate);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(18, date);
        }

        String authorization = entity.getAuthorization();
        if (authorization != null) {
            stmt.bindString(19, authorization);
        }

        String securitytoken = entity.getSecuritytoken();
        if (securitytoken != null) {
            stmt.bindString(20, securitytoken);
        }

        Boolean foundFlacMark = entity.getFoundFlacMark();
        if (foundFlacMark != null) {
            stmt.bindLong(21, foundFlacMark ? 1L: 0L);
        }

        String validatecode = entity.getValidatecode();
        if (validatecode != null) {
            stmt.bindString(22, validatecode);
        }

        Integer albumCategory = entity.getAlbumCategory();
        if (albumCategory != null) {
            stmt.bindLong(23, albumCategory);
        }

        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(24, musicName);
        }
    }

    @Override
    protected final void attachEntity(DownloadTask entity) {
        super.attachEntity(entity);
        // Gives the task this session, so its relation getters and entity operations can reach the
        // DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the task's first column in the row; it is 0 in the deep join,
        // where task columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadTask readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 23. Adding a column means changing this list, the
        // DownloadTask constructor, both bindValues methods, readEntity below and createTable
        // together. For the two booleans, getShort(...) != 0 turns any nonzero stored value into
        // true.
        DownloadTask entity = new DownloadTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // musicId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // albumId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imgUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downloadUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // category
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // artist
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // savePath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // totalTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // finishedSize
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // totalSize
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // percent
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // speed
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // downloadState
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // accountno
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // istodelete
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // insertdate
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // date
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // authorization
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // securitytoken
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // foundFlacMark
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // validatecode
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // albumCategory
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // musicName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadTask entity, int offset) {
        // Overwrites every field of an existing task in place, nulls included, so after a refresh
        // it holds exactly the row's values.
        entity.setMusicId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setImgUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArtist(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSavePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTotalTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFinishedSize(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTotalSize(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setPercent(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSpeed(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setDownloadState(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setAccountno(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Same 0/1 decoding as the constructor path: NULL gives null, 0 gives false, any other
        // value gives true.
        entity.setIstodelete(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setInsertdate(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setDate(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAuthorization(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSecuritytoken(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFoundFlacMark(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setValidatecode(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAlbumCategory(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setMusicName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadTask entity, long rowId) {
        // The row id SQLite assigned becomes the task's musicId, since MUSIC_ID is the row id
        // column.
        entity.setMusicId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadTask entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getMusicId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTask entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getMusicId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "downloadTaskList" to-many relationship of DownloadAlbum. */
    public List<DownloadTask> _queryDownloadAlbum_DownloadTaskList(Long albumId) {
        // Locks on the DAO so that two threads racing on first use build only one Query; only the
        // lazy build needs the lock.
        synchronized (this) {
            if (downloadAlbum_DownloadTaskListQuery == null) {
                QueryBuilder<DownloadTask> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder parameter at index 0; the real album id is
                // set on each call below.
                queryBuilder.where(Properties.AlbumId.eq(null));
                downloadAlbum_DownloadTaskListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting the
        // parameter here does not disturb the same query running on another thread.
        Query<DownloadTask> query = downloadAlbum_DownloadTaskListQuery.forCurrentThread();
        query.setParameter(0, albumId);
        // list() runs the query and reads each row through this DAO, so the returned tasks are
        // attached to the session.
        return query.list();
    }

    /**
     * The deep-join SQL prefix, built lazily and reused; building it twice yields identical text.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Alias T holds DownloadTask columns and T0 holds DownloadAlbum columns, in that
            // order; loadCurrentDeep relies on this order to find where the album columns begin.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDownloadAlbumDao().getAllColumns());
            builder.append(" FROM DOWNLOAD_TASK T");
            // LEFT JOIN keeps tasks whose ALBUM_ID is null or matches no album; those rows carry
            // NULL in every T0 column. The trailing space lets callers append WHERE directly.
            builder.append(" LEFT JOIN DOWNLOAD_ALBUM T0 ON T.\"ALBUM_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DownloadTask loadCurrentDeep(Cursor cursor, boolean lock) {
        // Task columns start at 0. lock tells the load to lock the identity scope itself;
        // loadAllDeepFromCursor passes false because it already holds the lock around its whole
        // loop.
        DownloadTask entity = loadCurrent(cursor, 0, lock);
        // Album columns start right after the task columns, so offset is 24, the number of
        // DownloadTask properties.
        int offset = getAllColumns().length;

        DownloadAlbum downloadAlbum = loadCurrentOther(daoSession.getDownloadAlbumDao(), cursor, offset);
        // The album read from the same joined row is handed to the task, so one query serves both
        // entities.
        entity.setDownloadAlbum(downloadAlbum);

        return entity;    
    }

    public DownloadTask loadDeep(Long key) {
        // assertSinglePk throws unless the table has exactly one key column, because the WHERE
        // clause below binds a single value.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."MUSIC_ID"=? for the key column, and key.toString() fills the single
        // placeholder; for example, key 42 binds the string "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result returns null, and a second row throws IllegalStateException carrying
            // the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The finally block closes the cursor on every path, including the early null return
            // and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<DownloadTask> loadAllDeepFromCursor(Cursor cursor) {
        // Presizes the list to the cursor's row count.
        int count = cursor.getCount();
        List<DownloadTask> list = new ArrayList<DownloadTask>(count);
        
        // An empty cursor skips locking altogether and returns the empty list.
        if (cursor.moveToFirst()) {
            // identityScope is null when the session uses no identity scope. Otherwise it is
            // locked once for the whole loop, with room reserved for count entries, which is why
            // loadCurrentDeep is called with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally, so an exception while reading a row does not leave
                // the identity scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The cursor is closed even when reading throws; the caller hands over the cursor and must not
     * use it afterwards.
     */
    protected List<DownloadTask> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DownloadTask> queryDeep(String where, String... selectionArg) {
        // where is appended as-is after the prefix's trailing space, so it must begin with a
        // clause keyword. For example, queryDeep("WHERE T.ALBUM_ID=?", "7") returns the tasks of
        // album 7, each with its album attached; the selection args fill the placeholders in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
