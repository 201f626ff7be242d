package com.lannero.music.helper;

import android.content.Context;

import com.lannero.music.app.AppContext;
import com.lannero.music.db.Album;
import com.lannero.music.db.DaoMaster;
import com.lannero.music.db.DaoSession;
import com.lannero.music.db.DownloadAlbum;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.db.DownloadTaskDao;
import com.lannero.music.db.PlayList;
import com.lannero.music.db.PlayListMusic;
import com.lannero.music.db.PlayListMusicDao;
import com.lannero.music.db.RMusic;
import com.lannero.music.db.RecentPlayMusic;
import com.lannero.music.db.RecentPlayMusicDao;
import com.lannero.music.db.SearchHistory;
import com.lannero.music.db.SearchHistoryDao;
import com.lannero.music.download.bean.DownloadState;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.io.File;
import java.util.List;

/**
 * The app's local database: guest favourites (RMusic, Album), recent plays, search history,
 * playlists mirrored from the server, and download tasks with their albums.
 * <p>
 * The session keeps no identity scope, so every query returns fresh objects read from the
 * database: a change made to a loaded object stays in that object until it is written back, and
 * a to-many list is read again for each loaded entity.
 */
public class DBManager {
    /** File name of the database; it lies in AppContext's database folder when that is usable. */
    public static final String DB_NAME = "dp.db";

    private static DBManager sInstance;

    private DaoSession mDaoSession;

    private DBManager() {
    }

    public static synchronized DBManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBManager();
        }
        return sInstance;
    }

    /**
     * Opens (creating or upgrading) the database. AppContext.getDbName() names the file in the
     * app's db folder; when that folder is not set or not writable, the context's own database
     * folder holds it.
     */
    public synchronized void initialize(Context context) {
        String name = DB_NAME;
        if (context instanceof AppContext && AppContext.dbFolder != null) {
            File folder = new File(AppContext.dbFolder);
            if (folder.isDirectory() && folder.canWrite()) {
                name = ((AppContext) context).getDbName();
            }
        }
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        mDaoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
    }

    private synchronized DaoSession session() {
        if (mDaoSession == null) {
            initialize(AppContext.getMyContext());
        }
        return mDaoSession;
    }

    // ---- download tasks ----

    public DownloadTask getDownloadTaskByMusicId(long musicId) {
        return session().getDownloadTaskDao().load(musicId);
    }

    /** The task that downloads this URL, or null. */
    public DownloadTask getDownloadTaskByKey(String downloadUrl) {
        List<DownloadTask> list = session().getDownloadTaskDao().queryBuilder()
                .where(DownloadTaskDao.Properties.DownloadUrl.eq(downloadUrl)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the task (replacing a row of the same music id) together with the album it was given,
     * so that the downloaded-albums list can show it.
     */
    public long insert(final DownloadTask task) {
        final DaoSession session = session();
        return session.callInTxNoException(() -> {
            if (task.getAlbumId() != null && task.getDownloadAlbum() != null) {
                session.getDownloadAlbumDao().insertOrReplace(task.getDownloadAlbum());
            }
            return session.getDownloadTaskDao().insertOrReplace(task);
        });
    }

    /** A plain UPDATE by music id: a task whose row was deleted stays deleted. */
    public void updateDownloadTask(DownloadTask task) {
        session().getDownloadTaskDao().update(task);
    }

    public void deleteDownloadTaskByKey(Long musicId) {
        session().getDownloadTaskDao().deleteByKey(musicId);
    }

    /** All tasks, oldest first. */
    public List<DownloadTask> getAllDownloadTasks() {
        return session().getDownloadTaskDao().queryBuilder()
                .orderAsc(DownloadTaskDao.Properties.Insertdate).list();
    }

    /** Tasks whose state is not FINISH, oldest first. */
    public List<DownloadTask> getAllUnFinishDownloadTasks() {
        return session().getDownloadTaskDao().queryBuilder()
                .where(DownloadTaskDao.Properties.DownloadState.notEq(DownloadState.FINISH.ordinal()))
                .orderAsc(DownloadTaskDao.Properties.Insertdate).list();
    }

    /** Tasks in state FINISH, oldest first. */
    public List<DownloadTask> getAllFinishedDownloadTasks() {
        return session().getDownloadTaskDao().queryBuilder()
                .where(DownloadTaskDao.Properties.DownloadState.eq(DownloadState.FINISH.ordinal()))
                .orderAsc(DownloadTaskDao.Properties.Insertdate).list();
    }

    // ---- download albums ----

    public List<DownloadAlbum> getAllDownloadAlbums() {
        return session().getDownloadAlbumDao().loadAll();
    }

    public void deleteDownloadAlbumByKey(Long albumId) {
        session().getDownloadAlbumDao().deleteByKey(albumId);
    }

    /** One task for each album that has tasks: the album ids seen in the download table. */
    public List<DownloadTask> getDownloadAlbumByTask() {
        String albumId = DownloadTaskDao.Properties.AlbumId.columnName;
        return session().getDownloadTaskDao().queryRaw(
                "WHERE T." + albumId + " IS NOT NULL GROUP BY T." + albumId);
    }

    public void insertDownloadAlbums(List<DownloadAlbum> albums) {
        session().getDownloadAlbumDao().insertOrReplaceInTx(albums);
    }

    public long insertDownloadAlbum(DownloadAlbum album) {
        return session().getDownloadAlbumDao().insertOrReplace(album);
    }

    // ---- playlists mirrored from the server ----

    /**
     * Stores the playlist and replaces its entries with those it carries. Returns the playlist's
     * row id (its id), or 0 when there is nothing to store.
     */
    public long insert(final PlayList playList) {
        if (playList == null || playList.getId() == null) {
            return 0;
        }
        final DaoSession session = session();
        return session.callInTxNoException(() -> {
            long rowId = session.getPlayListDao().insertOrReplace(playList);
            PlayListMusicDao musicDao = session.getPlayListMusicDao();
            musicDao.queryBuilder().where(PlayListMusicDao.Properties.PlayListId.eq(playList.getId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // Entries parsed with the playlist; the getter would read them from the table when none
            // came with it.
            for (PlayListMusic music : playList.getMusics()) {
                music.setPlayListId(playList.getId());
                musicDao.insertOrReplace(music);
            }
            return rowId;
        });
    }

    public List<PlayListMusic> getPlayListMusicByTypeAndAlbumId(String type, long albumId) {
        return session().getPlayListMusicDao().queryBuilder()
                .where(PlayListMusicDao.Properties.Type.eq(type), PlayListMusicDao.Properties.AlbumId.eq(albumId))
                .list();
    }

    /** Deletes the playlist and all its entries. */
    public void deletePlayListById(final Long playListId) {
        final DaoSession session = session();
        session.runInTx(() -> {
            session.getPlayListMusicDao().queryBuilder()
                    .where(PlayListMusicDao.Properties.PlayListId.eq(playListId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            session.getPlayListDao().deleteByKey(playListId);
        });
    }

    public void deleteAllPlayList() {
        session().getPlayListDao().deleteAll();
    }

    public void deleteAllPlayListMusics() {
        session().getPlayListMusicDao().deleteAll();
    }

    // ---- guest favourites: tracks ----

    public long insert(RMusic music) {
        return session().getRMusicDao().insertOrReplace(music);
    }

    public List<RMusic> getAllRMusics() {
        return session().getRMusicDao().loadAll();
    }

    public RMusic getRMusicById(long id) {
        return session().getRMusicDao().load(id);
    }

    public void deleteRMusicById(Long id) {
        session().getRMusicDao().deleteByKey(id);
    }

    public void deleteAllRMusic() {
        session().getRMusicDao().deleteAll();
    }

    // ---- guest favourites: albums ----

    public long insert(Album album) {
        return session().getAlbumDao().insertOrReplace(album);
    }

    public List<Album> getAllAlbums() {
        return session().getAlbumDao().loadAll();
    }

    public Album getAlbumById(long id) {
        return session().getAlbumDao().load(id);
    }

    public void deleteAlbumById(long id) {
        session().getAlbumDao().deleteByKey(id);
    }

    public void deleteAllAlbum() {
        session().getAlbumDao().deleteAll();
    }

    // ---- recent plays ----

    /** One row per track: playing a track again replaces its row with the new play time. */
    public long insert(RecentPlayMusic music) {
        return session().getRecentPlayMusicDao().insertOrReplace(music);
    }

    /** Most recently played first. */
    public List<RecentPlayMusic> getAllRecentPlayMusic() {
        return session().getRecentPlayMusicDao().queryBuilder()
                .orderDesc(RecentPlayMusicDao.Properties.PlayedAt).list();
    }

    public void deleteRecentPlayMusicByKey(Long id) {
        session().getRecentPlayMusicDao().deleteByKey(id);
    }

    // ---- search history ----

    /** Keeps one row per keyword: an earlier row with the same text is dropped first. */
    public long insert(final SearchHistory searchHistory) {
        final DaoSession session = session();
        return session.callInTxNoException(() -> {
            SearchHistoryDao dao = session.getSearchHistoryDao();
            dao.queryBuilder().where(SearchHistoryDao.Properties.History.eq(searchHistory.getHistory()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return dao.insert(searchHistory);
        });
    }

    /** Latest search first. */
    public List<SearchHistory> getAllSearchHistorys() {
        return session().getSearchHistoryDao().queryBuilder()
                .orderDesc(SearchHistoryDao.Properties.Id).list();
    }

    public void deleteAllSearchHistory() {
        session().getSearchHistoryDao().deleteAll();
    }
}
