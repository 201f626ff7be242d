/*
 * Builds one session over a database that owns a DAO for each of nine entity types and hands
 * itself to each of them. The constructor works in three passes over the per-DAO configuration
 * map. First it clones each config and gives the clone an identity scope of the requested type.
 * Then it builds each DAO from its clone and this session. Last, it registers each DAO against its
 * entity class in the base session. clear() empties the identity scopes, and the getters return
 * the DAO instances created once in the constructor.
 */
package com.lannero.music.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's own clone of the map entry, so initializing or clearing its
     * identity scope acts on this session's copy rather than on the map's shared object; clear()
     * reaches the scopes through these fields.
     */
    private final DaoConfig rMusicDaoConfig;
    private final DaoConfig albumDaoConfig;
    private final DaoConfig playListDaoConfig;
    private final DaoConfig playListMusicDaoConfig;
    private final DaoConfig downloadTaskDaoConfig;
    private final DaoConfig downloadAlbumDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig musicDetailDaoConfig;
    private final DaoConfig recentPlayMusicDaoConfig;

    /**
     * One DAO per entity, created once in the constructor and returned unchanged by the getters
     * below for the session's whole life.
     */
    private final RMusicDao rMusicDao;
    private final AlbumDao albumDao;
    private final PlayListDao playListDao;
    private final PlayListMusicDao playListMusicDao;
    private final DownloadTaskDao downloadTaskDao;
    private final DownloadAlbumDao downloadAlbumDao;
    private final SearchHistoryDao searchHistoryDao;
    private final MusicDetailDao musicDetailDao;
    private final RecentPlayMusicDao recentPlayMusicDao;

    /**
     * Every DAO class used below must have an entry in daoConfigMap; a missing entry makes get
     * return null and the following clone call throw NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clone before initializing the scope so that several sessions built from one map do not
        // end up sharing a single scope through the same config object.
        rMusicDaoConfig = daoConfigMap.get(RMusicDao.class).clone();
        rMusicDaoConfig.initIdentityScope(type);

        albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
        albumDaoConfig.initIdentityScope(type);

        playListDaoConfig = daoConfigMap.get(PlayListDao.class).clone();
        playListDaoConfig.initIdentityScope(type);

        playListMusicDaoConfig = daoConfigMap.get(PlayListMusicDao.class).clone();
        playListMusicDaoConfig.initIdentityScope(type);

        downloadTaskDaoConfig = daoConfigMap.get(DownloadTaskDao.class).clone();
        downloadTaskDaoConfig.initIdentityScope(type);

        downloadAlbumDaoConfig = daoConfigMap.get(DownloadAlbumDao.class).clone();
        downloadAlbumDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        musicDetailDaoConfig = daoConfigMap.get(MusicDetailDao.class).clone();
        musicDetailDaoConfig.initIdentityScope(type);

        recentPlayMusicDaoConfig = daoConfigMap.get(RecentPlayMusicDao.class).clone();
        recentPlayMusicDaoConfig.initIdentityScope(type);

        // All configs already have their identity scope set at this point; each DAO also gets this
        // session, which DownloadTaskDao later uses to reach the DownloadAlbum DAO for its join
        // queries.
        rMusicDao = new RMusicDao(rMusicDaoConfig, this);
        albumDao = new AlbumDao(albumDaoConfig, this);
        playListDao = new PlayListDao(playListDaoConfig, this);
        playListMusicDao = new PlayListMusicDao(playListMusicDaoConfig, this);
        downloadTaskDao = new DownloadTaskDao(downloadTaskDaoConfig, this);
        downloadAlbumDao = new DownloadAlbumDao(downloadAlbumDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        musicDetailDao = new MusicDetailDao(musicDetailDaoConfig, this);
        recentPlayMusicDao = new RecentPlayMusicDao(recentPlayMusicDaoConfig, this);

        // registerDao maps each entity class to its DAO in the base session, so generic session
        // calls such as insert(entity) or load(Class, key) are routed to the right DAO.
        registerDao(RMusic.class, rMusicDao);
        registerDao(Album.class, albumDao);
        registerDao(PlayList.class, playListDao);
        registerDao(PlayListMusic.class, playListMusicDao);
        registerDao(DownloadTask.class, downloadTaskDao);
        registerDao(DownloadAlbum.class, downloadAlbumDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(MusicDetail.class, musicDetailDao);
        registerDao(RecentPlayMusic.class, recentPlayMusicDao);
    }
    
    /**
     * Empties the identity scope of each of the nine configs, so later loads read rows from the
     * database instead of returning instances cached earlier; entities already handed out are left
     * as they are.
     */
    public void clear() {
        rMusicDaoConfig.clearIdentityScope();
        albumDaoConfig.clearIdentityScope();
        playListDaoConfig.clearIdentityScope();
        playListMusicDaoConfig.clearIdentityScope();
        downloadTaskDaoConfig.clearIdentityScope();
        downloadAlbumDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        musicDetailDaoConfig.clearIdentityScope();
        recentPlayMusicDaoConfig.clearIdentityScope();
    }

    /**
     * DownloadAlbum reaches its own DAO and the DownloadTask DAO through getters like these once
     * it is attached to the session.
     */
    public RMusicDao getRMusicDao() {
        return rMusicDao;
    }

    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public PlayListDao getPlayListDao() {
        return playListDao;
    }

    public PlayListMusicDao getPlayListMusicDao() {
        return playListMusicDao;
    }

    public DownloadTaskDao getDownloadTaskDao() {
        return downloadTaskDao;
    }

    public DownloadAlbumDao getDownloadAlbumDao() {
        return downloadAlbumDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public MusicDetailDao getMusicDetailDao() {
        return musicDetailDao;
    }

    public RecentPlayMusicDao getRecentPlayMusicDao() {
        return recentPlayMusicDao;
    }

}
