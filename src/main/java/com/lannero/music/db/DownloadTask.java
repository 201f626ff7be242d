/*
 * Persistent record of one track download: its source URL, target path, progress counters, state
 * ordinal, account and album link. Two convenience constructors build a fresh task from an online
 * track, either RMusic or MusicDetail. They choose the URL by quality and start progress at zero
 * in the INITIALIZE state. delete, update, refresh and getDownloadAlbum need __setDaoSession to
 * have supplied a session first, or they throw DaoException. equals and hashCode look only at
 * musicId, so two tasks for the same track are equal whatever their progress.
 */
package com.lannero.music.db;

import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

public class DownloadTask implements Serializable {

    /**
     * musicId is the only field that equals and hashCode use.
     */
    private Long musicId;
    /**
     * albumId doubles as the key that getDownloadAlbum loads the DownloadAlbum by.
     * setDownloadAlbum overwrites it.
     */
    private Long albumId;
    private String imgUrl;
    private String downloadUrl;
    /**
     * Holds the quality value 0, 1 or 2 passed to the convenience constructors.
     */
    private Integer category;
    private String fileName;
    private String artist;
    private String savePath;
    private String totalTime;
    private Long finishedSize;
    private Long totalSize;
    private Integer percent;
    private Integer speed;
    /**
     * Stores a DownloadState ordinal, so reordering that enum's constants changes the meaning of
     * stored values.
     */
    private Integer downloadState;
    private String accountno;
    private Boolean istodelete;
    private Long insertdate;
    private String date;
    private String authorization;
    private String securitytoken;
    private Boolean foundFlacMark;
    private String validatecode;
    /**
     * The convenience constructors set 1 when the track reports 16-bit and 2 otherwise.
     */
    private Integer albumCategory;
    private String musicName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DownloadTaskDao myDao;

    /**
     * The full-argument constructor does not take this flag, so it starts false unless
     * setAddToPlaylist is called.
     */
    private boolean isAddToPlaylist;

    /**
     * downloadAlbum is the cached relation, and downloadAlbum__resolvedKey is the albumId it was
     * loaded for. Because the key is transient, a deserialized task has a null key, so its next
     * getDownloadAlbum reloads and then needs a session.
     */
    private DownloadAlbum downloadAlbum;
    private transient Long downloadAlbum__resolvedKey;

    public DownloadTask() {
    }

    public DownloadTask(Long musicId) {
        this.musicId = musicId;
    }

    /**
     * Sets every field except the session, the DAO, the playlist flag and the album cache.
     */
    public DownloadTask(Long musicId, Long albumId, String imgUrl, String downloadUrl, Integer category, String fileName, String artist, String savePath, String totalTime, Long finishedSize, Long totalSize, Integer percent, Integer speed, Integer downloadState, String accountno, Boolean istodelete, Long insertdate, String date, String authorization, String securitytoken, Boolean foundFlacMark, String validatecode, Integer albumCategory, String musicName) {
        this.musicId = musicId;
        this.albumId = albumId;
        this.imgUrl = imgUrl;
        this.downloadUrl = downloadUrl;
        this.category = category;
        this.fileName = fileName;
        this.artist = artist;
        this.savePath = savePath;
        this.totalTime = totalTime;
        this.finishedSize = finishedSize;
        this.totalSize = totalSize;
        this.percent = percent;
        this.speed = speed;
        this.downloadState = downloadState;
        this.accountno = accountno;
        this.istodelete = istodelete;
        this.insertdate = insertdate;
        this.date = date;
        this.authorization = authorization;
        this.securitytoken = securitytoken;
        this.foundFlacMark = foundFlacMark;
        this.validatecode = validatecode;
        this.albumCategory = albumCategory;
        this.musicName = musicName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so later active-entity calls throw DaoException.
        myDao = daoSession != null ? daoSession.getDownloadTaskDao() : null;
    }

    public Long getMusicId() {
        return musicId;
    }

    public void setMusicId(Long musicId) {
        this.musicId = musicId;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public Long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(Long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public String getAccountno() {
        return accountno;
    }

    public void setAccountno(String accountno) {
        this.accountno = accountno;
    }

    public Boolean getIstodelete() {
        return istodelete;
    }

    public void setIstodelete(Boolean istodelete) {
        this.istodelete = istodelete;
    }

    public Long getInsertdate() {
        return insertdate;
    }

    public void setInsertdate(Long insertdate) {
        this.insertdate = insertdate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getSecuritytoken() {
        return securitytoken;
    }

    public void setSecuritytoken(String securitytoken) {
        this.securitytoken = securitytoken;
    }

    public Boolean getFoundFlacMark() {
        return foundFlacMark;
    }

    public void setFoundFlacMark(Boolean foundFlacMark) {
        this.foundFlacMark = foundFlacMark;
    }

    public String getValidatecode() {
        return validatecode;
    }

    public void setValidatecode(String validatecode) {
        this.validatecode = validatecode;
    }

    public Integer getAlbumCategory() {
        return albumCategory;
    }

    public void setAlbumCategory(Integer albumCategory) {
        this.albumCategory = albumCategory;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public boolean isAddToPlaylist() {
        return isAddToPlaylist;
    }

    public void setAddToPlaylist(boolean addToPlaylist) {
        isAddToPlaylist = addToPlaylist;
    }

    /** To-one relationship, resolved on first access. */
    public DownloadAlbum getDownloadAlbum() {
        Long __key = this.albumId;
        // Reloads only when nothing has been resolved yet or albumId has changed since. For
        // example, after setAlbumId(7) with a resolved key of 5, the next call loads album 7.
        if (downloadAlbum__resolvedKey == null || !downloadAlbum__resolvedKey.equals(__key)) {
            __throwIfDetached();
            DownloadAlbumDao targetDao = daoSession.getDownloadAlbumDao();
            DownloadAlbum downloadAlbumNew = targetDao.load(__key);
            // The load runs outside the lock, and the lock only pairs the entity with its key so
            // another thread never sees one updated without the other.
            synchronized (this) {
                downloadAlbum = downloadAlbumNew;
            	downloadAlbum__resolvedKey = __key;
            }
        }
        return downloadAlbum;
    }

    public void setDownloadAlbum(DownloadAlbum downloadAlbum) {
        synchronized (this) {
            this.downloadAlbum = downloadAlbum;
            // Keeps albumId in step with the object, so passing null clears albumId. Setting the
            // resolved key to the same value stops getDownloadAlbum from reloading right away.
            albumId = downloadAlbum == null ? null : downloadAlbum.getId();
            downloadAlbum__resolvedKey = albumId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Each active method checks for a DAO first, so a task created with new and never attached
        // fails with DaoException instead of a NullPointerException.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DownloadTask other = (DownloadTask) obj;
        // Two tasks that both have a null musicId count as equal.
        if (musicId == null) {
            if (other.musicId != null)
                return false;
        } else if (!musicId.equals(other.musicId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The result is 31 + musicId.hashCode(), or 31 when musicId is null.
        result = prime * result + ((musicId == null) ? 0 : musicId.hashCode());
        return result;
    }

    /**
     * Builds a fresh task from an RMusic. Quality 0 appends HttpHelper's download suffix to the
     * test URL, while 1 and 2 use the play URL. Any other quality leaves category and downloadUrl
     * null.
     */
    public DownloadTask(com.lannero.music.bean.online.RMusic m, int quality, DownloadAlbum downloadAlbum) {
        this.musicId = m.getId();
        this.albumId = m.getAlbumid();
        this.imgUrl = m.getAlbumImage();

        switch (quality) {
            case 0:
                this.category = 0;
                this.downloadUrl = m.getTesturl() + HttpHelper.getDownloadURL(HttpHelper.getApikey());
                break;
            case 1:
                this.category = 1;
                this.downloadUrl = m.getPlayUrl();
                break;
            case 2:
                this.category = 2;
                this.downloadUrl = m.getPlayUrl();
                break;
        }

        // String.valueOf turns a null name into the text "null" for fileName, while musicName
        // keeps the null.
        this.fileName = String.valueOf(m.getName());
        this.artist = m.getArtist();
        this.savePath = DownloadTaskManager.DEFAULT_SAVE_PATH;

        this.totalTime = "";
        this.totalSize = 0L;
        this.finishedSize = 0L;
        this.percent = 0;
        this.speed = 0;
        this.downloadState = DownloadState.INITIALIZE.ordinal();
        this.accountno = DataManager.getInstance().getAccountno();
        this.istodelete = false;
        // Stores the creation time in epoch milliseconds.
        this.insertdate = System.currentTimeMillis();
        this.date = "";
        this.authorization = "";
        this.securitytoken = "";
        this.foundFlacMark = false;
        this.albumCategory = m.is16bit() ? 1 : 2;
        this.musicName = m.getName();

        // Runs last because setDownloadAlbum overwrites the albumId taken from the track with the
        // passed album's id, or with null when no album is given.
        setDownloadAlbum(downloadAlbum);
    }

    /**
     * Same scheme as the RMusic constructor, but takes the URLs from the listen URL and the
     * download URL and also sets validatecode to an empty string.
     */
    public DownloadTask(com.lannero.music.bean.online.MusicDetail m, int quality, DownloadAlbum downloadAlbum) {
        this.musicId = m.getId();
        this.albumId = m.getAlbumid();
        this.imgUrl = m.getAlbumimg();
        this.insertdate = System.currentTimeMillis();
        this.date = "";
        this.authorization = "";
        this.securitytoken = "";
        this.accountno = DataManager.getInstance().getAccountno();

        switch (quality) {
            case 0:
                this.category = 0;
                this.downloadUrl = m.getListenurl() + HttpHelper.getDownloadURL(HttpHelper.getApikey());
                break;
            case 1:
                this.category = 1;
                this.downloadUrl = m.getDownloadUrl();
                break;
            case 2:
                this.category = 2;
                this.downloadUrl = m.getDownloadUrl();
                break;
        }

        this.fileName = String.valueOf(m.getName());
        this.artist = m.getArtistname();
        this.savePath = DownloadTaskManager.DEFAULT_SAVE_PATH;

        this.totalTime = "";
        this.finishedSize = 0L;
        this.percent = 0;
        this.speed = 0;
        this.istodelete = false;
        this.totalSize = 0L;
        this.validatecode = "";

        this.musicName = m.getName();
        this.albumCategory = m.is16bit() ? 1 : 2;
        this.downloadState = DownloadState.INITIALIZE.ordinal();

        // Again replaces the albumId read from the track with the passed album's id, or null.
        setDownloadAlbum(downloadAlbum);
    }

}
