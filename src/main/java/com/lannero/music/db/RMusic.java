/*
 * Holds a track for local storage: a nullable Long key, album and artist references, several path
 * and url strings, and primitive number fields. It is filled either through the full constructor,
 * argument by argument in field order, or by copying every field from the online bean of the same
 * simple name. Both routes set all seventeen fields, so adding a field means updating both
 * constructors and the accessors.
 */
package com.lannero.music.db;

/**
 * Entity mapped to table "RMUSIC".
 * A track collected while logged out (the guest's local favourites).
 */
public class RMusic {

    /**
     * The key is the only boxed number. The primitive fields below default to 0 when unset, so a
     * stored 0 cannot be told apart from a value that was never given.
     */
    private Long id;
    private String name;
    private Long albumid;
    private String albumname;
    private String albumimg;
    private String artist;
    private String artistid;
    private String totaltime;
    private String playingPath;
    private String playurl;
    private String testurl;
    private String tafid;
    /**
     * trackno, isFlac, price, productid and state are primitives, so an instance from the empty
     * constructor holds 0 in each until a setter runs.
     */
    private int trackno;
    private int isFlac;
    private float price;
    private long productid;
    private int state;

    public RMusic() {
    }

    public RMusic(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order exactly. Swapping two adjacent String arguments still
     * compiles, so callers must match this order by hand.
     */
    public RMusic(Long id, String name, Long albumid, String albumname, String albumimg, String artist, String artistid, String totaltime, String playingPath, String playurl, String testurl, String tafid, int trackno, int isFlac, float price, long productid, int state) {
        this.id = id;
        this.name = name;
        this.albumid = albumid;
        this.albumname = albumname;
        this.albumimg = albumimg;
        this.artist = artist;
        this.artistid = artistid;
        this.totaltime = totaltime;
        this.playingPath = playingPath;
        this.playurl = playurl;
        this.testurl = testurl;
        this.tafid = tafid;
        this.trackno = trackno;
        this.isFlac = isFlac;
        this.price = price;
        this.productid = productid;
        this.state = state;
    }

    /**
     * Copies every field from the online bean of the same simple name, which is why the type is
     * written fully qualified. A null argument throws NullPointerException at the first getter
     * call. The url comes from getPlayUrl, whose capital U differs from this class's getPlayurl.
     */
    public RMusic(com.lannero.music.bean.online.RMusic music) {
        // The online id is copied as it is, so this instance takes the same key as the online
        // track.
        this.id = music.getId();
        this.name = music.getName();
        this.albumid = music.getAlbumid();
        this.albumname = music.getAlbumname();
        this.albumimg = music.getAlbumimg();
        this.artist = music.getArtist();
        this.artistid = music.getArtistid();
        this.totaltime = music.getTotaltime();
        this.playingPath = music.getPlayingPath();
        this.playurl = music.getPlayUrl();
        this.testurl = music.getTesturl();
        this.tafid = music.getTafid();
        this.trackno = music.getTrackno();
        this.isFlac = music.getIsFlac();
        this.price = music.getPrice();
        this.productid = music.getProductid();
        this.state = music.getState();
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

    public Long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(Long albumid) {
        this.albumid = albumid;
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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistid() {
        return artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(String totaltime) {
        this.totaltime = totaltime;
    }

    public String getPlayingPath() {
        return playingPath;
    }

    public void setPlayingPath(String playingPath) {
        this.playingPath = playingPath;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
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

    public int getTrackno() {
        return trackno;
    }

    public void setTrackno(int trackno) {
        this.trackno = trackno;
    }

    public int getIsFlac() {
        return isFlac;
    }

    public void setIsFlac(int isFlac) {
        this.isFlac = isFlac;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public long getProductid() {
        return productid;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
