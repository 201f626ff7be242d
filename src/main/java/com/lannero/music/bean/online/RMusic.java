/*
 * Track model built from one of several sources: a MusicDetail, DownloadTask, RecentPlayMusic,
 * database RMusic, TracksInfo, recommend Music, PlaylistMusic or search Music, or from an id
 * alone. Each constructor copies only the fields its source carries, into fields declared here or
 * inherited from AbstractMusic. Which fields are set therefore depends on the constructor used;
 * the rest keep Java defaults (0, null, false) or the empty audio file list. is16bit and is24Bit
 * inspect that audio file list.
 */
package com.lannero.music.bean.online;

import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.recommend.Music;
import com.lannero.music.bean.playlist.TracksInfo;
import com.lannero.music.bean.streammealinfo.AudioFile;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.db.RecentPlayMusic;
import com.lannero.music.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RMusic extends AbstractMusic {

    private float price;
    private int state;
    private String albumname;
    private String albumimg;
    private int kwid;
    private int isFlac;
    /**
     * Public, unlike the other fields, so callers can set it directly as well as through
     * setProductid.
     */
    public long productid;
    private String testurl;
    private String tafid;
    /**
     * Set only through setAlbumTrackTotal; none of the constructors fill it.
     */
    private int AlbumTrackTotal;
    private String artistid;
    /**
     * Starts empty. The MusicDetail constructor, the recommend Music constructor (when the source
     * list is non-null) and the search constructor replace it with whatever their source returns.
     */
    private List<AudioFile> audioFileList = new ArrayList<>();
    /**
     * Both flags start false; no constructor sets them, only their setters.
     */
    private boolean isAddToPlaylist;
    private boolean toDownload;

    public boolean isAddToPlaylist() {
        return isAddToPlaylist;
    }

    public void setAddToPlaylist(boolean addToPlaylist) {
        isAddToPlaylist = addToPlaylist;
    }

    private int isPublished;

    /**
     * Copies identity, album, artist and timing from a MusicDetail: listenurl becomes testurl and
     * playtimes becomes totaltime. isFlac, state, productid and tafid are not copied.
     */
    public RMusic(MusicDetail info) {
        id = info.getId();
        name = info.getName();
        albumid = info.getAlbumid();
        albumname = info.getAlbumname();
        artistid = info.getArtistid();
        artist = info.getArtistname();
        testurl = info.getListenurl();
        albumimg = info.getAlbumimg();
        totaltime = info.getPlaytimes();
        // Assigns the same list object that MusicDetail holds, so later changes to that list are
        // seen through both objects.
        audioFileList = info.getAudioFileList();
        price = info.getPrice();
        isPublished = info.getIsPublished();
    }

    /**
     * Only the id is set; every other field keeps its default.
     */
    public RMusic(long id) {
        this.id = id;
    }


    public RMusic(DownloadTask task) {
        albumimg = task.getImgUrl();
        albumid = task.getAlbumId();
        // The album name is taken only when the task has a download album with a non-null name;
        // otherwise it stays null.
        if (task.getDownloadAlbum() != null && task.getDownloadAlbum().getName() != null) {
            albumname = task.getDownloadAlbum().getName();
        }
        artist = task.getArtist();
        id = task.getMusicId();
        // Falls back to the file name when the stored music name is blank, so tasks without a
        // stored name still get one when a file name is present.
        if (StringUtil.isBlank(task.getMusicName())) {
            name = task.getFileName();
        } else {
            name = task.getMusicName();
        }
        totaltime = task.getTotalTime();

    }

    public RMusic(RecentPlayMusic music) {
        albumid = music.getAlbumid();
        albumimg = music.getAlbumimg();
        albumname = music.getAlbumname();
        artist = music.getArtist();
        id = music.getId();
        name = music.getName();
        totaltime = music.getTotaltime();

    }

    /**
     * Copies from the database entity of the same simple name; the fully qualified type avoids a
     * clash with this class. It is the only constructor that sets playingPath, and it leaves the
     * audio file list empty.
     */
    public RMusic(com.lannero.music.db.RMusic music) {
        albumid = music.getAlbumid();
        albumimg = music.getAlbumimg();
        albumname = music.getAlbumname();
        artist = music.getArtist();
        artistid = music.getArtistid();
        id = music.getId();
        isFlac = music.getIsFlac();
        name = music.getName();
        playingPath = music.getPlayingPath();
        playurl = music.getPlayurl();
        price = music.getPrice();
        productid = music.getProductid();
        state = music.getState();
        tafid = music.getTafid();
        testurl = music.getTesturl();
        totaltime = music.getTotaltime();
        trackno = music.getTrackno();

    }

    /**
     * Converts the track and album ids with Long.valueOf and copies name, artist, album and play
     * time. No audio file list, price or state is taken.
     */
    public RMusic(TracksInfo info) {
        albumid = Long.valueOf(info.getAlbumID());
        albumimg = info.getAlbumCover();
        albumname = info.getAlbumName();
        artist = info.getArtistName();
        id = Long.valueOf(info.getTrackID());
        name = info.getTrackName();
        totaltime = info.getPlayTime();
    }


    /**
     * Copies a recommendation item field by field, skipping null strings and zero numbers so those
     * fields keep their defaults. id and isPublished are copied without any check.
     */
    public RMusic(Music music) {
        if (music.getAlbumid() != null) {
            // The album id arrives as a string and is parsed. Non-numeric text throws
            // NumberFormatException out of the constructor, and the product id parse below behaves
            // the same way.
            albumid = Long.parseLong(music.getAlbumid());
        }
        if (music.getAlbumimg() != null) {
            albumimg = music.getAlbumimg();
        }
        if (music.getAlbumname() != null) {
            albumname = music.getAlbumname();
        }
        if (music.getArtist() != null) {
            artist = music.getArtist();
        }
        if (music.getArtistid() != null) {
            artistid = music.getArtistid();
        }
        id = music.getId();
        if (music.getIsFlac() != 0) {
            isFlac = music.getIsFlac();
        }
        if (music.getName() != null) {
            name = music.getName();
        }
        if (music.getPlayurl() != null) {
            playurl = music.getPlayurl();
        }
        if (music.getPrice() != 0) {
            price = music.getPrice();
        }
        if (music.getProductid() != null) {
            productid = Long.parseLong(music.getProductid());
        }
        if (music.getState() != 0) {
            state = music.getState();
        }
        if (music.getTafid() != null) {
            tafid = music.getTafid();
        }
        if (music.getTesturl() != null) {
            testurl = music.getTesturl();
        }
        if (music.getTotaltime() != null) {
            totaltime = music.getTotaltime();
        }
        if (music.getTrackno() != 0) {
            trackno = music.getTrackno();
        }
        if (music.getAudioFileList() != null) {
            audioFileList = music.getAudioFileList();
        }
        isPublished = music.getIsPublished();

    }

    public RMusic(PlaylistMusic music) {
        albumid = music.getAlbumId();
        albumimg = music.getAlbumImage();
        albumname = music.getAlbumname();
        artist = music.getArtistname();
        id = music.getTrackId();
        name = music.getName();
        totaltime = music.getPlaytime();
    }


    /**
     * Builds from a search result. Unlike the recommend constructor, it applies no null checks.
     */
    public RMusic(com.lannero.music.bean.online.search.Music musicSearch) {

        albumid = musicSearch.getAlbumid();
        albumimg = musicSearch.getAlbumimg();
        albumname = musicSearch.getAlbumname();
        // Appending an empty string turns the search result's artist id into the String this class
        // stores.
        artistid = musicSearch.getArtistid() + "";
        artist = musicSearch.getArtistname();
        id = musicSearch.getContentid();
        name = musicSearch.getName();
        // The state arrives as a string and is parsed. Null or non-numeric text throws
        // NumberFormatException.
        state = Integer.parseInt(musicSearch.getState());
        audioFileList = musicSearch.getAudioFileList();
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getAlbumimg() {
        return albumimg;
    }

    public void setAlbumimg(String albumimg) {
        this.albumimg = albumimg;
    }

    public int getKwid() {
        return kwid;
    }

    public void setKwid(int kwid) {
        this.kwid = kwid;
    }

    public int getIsFlac() {
        return isFlac;
    }

    public void setIsFlac(int isFlac) {
        this.isFlac = isFlac;
    }

    public long getProductid() {
        return productid;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    /**
     * Answers the overridden getAlbumName from the lower-case albumname field. getAlbumImage below
     * does the same for albumimg.
     */
    @Override
    public String getAlbumName() {
        return getAlbumname();
    }

    @Override
    public String getAlbumImage() {
        return getAlbumimg();
    }

    public String getTesturl() {
        return testurl;
    }

    public void setTesturl(String testurl) {
        this.testurl = testurl;
    }

    public String getTafid() {
        return tafid;
    }

    public void setTafid(String tafid) {
        this.tafid = tafid;
    }

    public int getAlbumTrackTotal() {
        return AlbumTrackTotal;
    }

    public void setAlbumTrackTotal(int albumTrackTotal) {
        AlbumTrackTotal = albumTrackTotal;
    }

    public String getArtistid() {
        return artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public void setAudioFileList(List<AudioFile> audioFileList) {
        this.audioFileList = audioFileList;
    }

    public List<AudioFile> getAudioFileList() {
        return audioFileList;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    /**
     * A null list counts as 16-bit, while is24Bit treats a null list as not 24-bit. Otherwise this
     * returns true as soon as one entry reports 16 bit.
     */
    public boolean is16bit() {
        if (getAudioFileList() == null) {
            return true;
        }
        for (AudioFile audioFile : getAudioFileList()) {
            if (audioFile.is16Bit()) {
                return true;
            }
        }
        return false;
    }

    public boolean is24Bit() {
        if (getAudioFileList() == null) {
            return false;
        }
        for (AudioFile audioFile : getAudioFileList()) {
            if (audioFile.is24Bit()) {
                return true;
            }
        }
        return false;
    }

    public boolean isToDownload() {
        return toDownload;
    }

    public void setToDownload(boolean toDownload) {
        this.toDownload = toDownload;
    }
}
