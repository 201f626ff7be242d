package com.lannero.music.db;

import java.util.List;
import org.greenrobot.greendao.DaoException;
import com.lannero.music.bean.online.AlbumDetail;

/**
 * Entity mapped to table "DOWNLOAD_ALBUM".
 * The album of downloaded tracks; total is the album's track count.
 */
public class DownloadAlbum {

    private Long id;
    private String name;
    private String artists;
    private String smallimg;
    private Integer total;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DownloadAlbumDao myDao;

    private List<DownloadTask> downloadTaskList;

    public DownloadAlbum() {
    }

    public DownloadAlbum(Long id) {
        this.id = id;
    }

    public DownloadAlbum(Long id, String name, String artists, String smallimg, Integer total) {
        this.id = id;
        this.name = name;
        this.artists = artists;
        this.smallimg = smallimg;
        this.total = total;
    }

    public DownloadAlbum(AlbumDetail albumDetail) {
        this(albumDetail.getId(), albumDetail.getName(), albumDetail.getArtists(), albumDetail.getSmallimg(),
                albumDetail.getMusiccount());
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDownloadAlbumDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DownloadTask> getDownloadTaskList() {
        if (downloadTaskList == null) {
            __throwIfDetached();
            DownloadTaskDao targetDao = daoSession.getDownloadTaskDao();
            List<DownloadTask> downloadTaskListNew = targetDao._queryDownloadAlbum_DownloadTaskList(id);
            synchronized (this) {
                if(downloadTaskList == null) {
                    downloadTaskList = downloadTaskListNew;
                }
            }
        }
        return downloadTaskList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDownloadTaskList() {
        downloadTaskList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
