/*
 * Holds the details of an album, or of a playlist presented as an album: metadata such as artists,
 * prices, scores and cover images, plus tracks grouped into Disk objects. An instance comes either
 * from parseJson, which builds a new object from JSON with Gson, or from a constructor that
 * converts a Subject, a playlist detail response or a single RMusic. The Subject and playlist
 * constructors put every track, wrapped as RMusic, into one Disk at index 0, and getRmusicById
 * searches every disk. The id and name set by the constructors are fields inherited from
 * AbstractAlbum.
 */
package com.lannero.music.bean.online;

import com.lannero.music.bean.common.AbstractAlbum;
import com.lannero.music.bean.online.recommend.Music;
import com.lannero.music.bean.online.recommend.Subject;
import com.lannero.music.bean.playlist.DetailPlaylistBean;
import com.lannero.music.bean.playlist.TracksInfo;
import com.lannero.music.bean.streammealinfo.AudioFile;
import com.lannero.music.interf.IParseJson;
import com.lannero.music.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetail extends AbstractAlbum implements IParseJson<AlbumDetail> {
    private long productid;
    private long kwid;
    private String artists;//歌手
    private String introduction;//简介
    private String companyname;//唱片公司
    private String cn_name;
    private int musiccount;//共有多少首歌
    private String bigimg;
    private int state;
    private float price;
    private int activityStart;
    private String technology;
    private String publishtime;//发行时间
    private float score;//评分
    private String size;
    private String playtime;
    private String language;//语种
    private String reference;//参考资料
    private int isCollect;
    private int isPublished;
    private float primePrice;

    /**
     * Tracks grouped by disk. The Subject and playlist constructors create exactly one Disk;
     * otherwise the list comes from setDisks or Gson, or stays null.
     */
    private List<Disk> disks;
    private List<Goods> goods;
    /**
     * Stored as a String and kept separately from disks, so it is not derived from disks.size().
     */
    private String diskcount;
    private int isfullflac;
    private long aafid;
    private float minPrice;
    private String quality;
    private int heatLevel;
    private int holderId;
    /**
     * A float separate from score; nothing in this class links the two values.
     */
    private float grade;

    public int getHolderId() {
        return holderId;
    }

    public void setHolderId(int holderId) {
        this.holderId = holderId;
    }

    public int getHeatLevel() {
        return heatLevel;
    }

    public void setHeatLevel(int heatLevel) {
        this.heatLevel = heatLevel;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public long getAafid() {
        return aafid;
    }

    public void setAafid(long aafid) {
        this.aafid = aafid;
    }

    public void setIsfullflac(int isfullflac) {
        this.isfullflac = isfullflac;

    }

    /**
     * Text form of a bit depth, separate from the numeric bit depths set on AudioFile entries in
     * the playlist constructor.
     */
    private String bitDepth;

    public String getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(String bitDepth) {
        this.bitDepth = bitDepth;

    }

    /**
     * Returns the int field widened to float to match the overridden signature, so the value is
     * always a whole number.
     */
    @Override
    public float getIsfullflac() {
        return isfullflac;
    }

    public String getBigimg() {
        return bigimg;
    }

    public void setBigimg(String bigimg) {
        this.bigimg = bigimg;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDiskcount() {
        return diskcount;
    }

    public void setDiskcount(String diskcount) {
        this.diskcount = diskcount;
    }

    public int getMusiccount() {
        return musiccount;
    }

    public void setMusiccount(int musiccount) {
        this.musiccount = musiccount;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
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

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public String getCn_name() {
        return cn_name;
    }

    @Override
    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public long getKwid() {
        return kwid;
    }

    public void setKwid(long kwid) {
        this.kwid = kwid;
    }

    public long getProductid() {
        return productid;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public List<Disk> getDisks() {
        return disks;
    }

    public void setDisks(List<Disk> disks) {
        this.disks = disks;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public float getPrimePrice() {
        return primePrice;
    }

    public void setPrimePrice(float primePrice) {
        this.primePrice = primePrice;
    }

    @Override
    public AlbumDetail parseJson(String json) throws JsonSyntaxException {
        return new Gson().fromJson(json, AlbumDetail.class);
    }

    public int getActivityStart() {
        return activityStart;
    }

    public void setActivityStart(int activityStart) {
        this.activityStart = activityStart;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    /**
     * Copies the subject's header fields, then converts each Music from getMusics into an RMusic
     * inside one new Disk, keeping their order.
     */
    public AlbumDetail(Subject subject) {
        this.id = subject.getId();
        this.name = subject.getName();

        this.bigimg = subject.getBigimg();
        this.introduction = subject.getIntroduction();
        this.price = subject.getPrice();
        this.score = subject.getScore();
        this.state = subject.getState();
        this.kwid = subject.getKwid();
        this.reference = subject.getReference();
        this.productid = subject.getProductid();
        disks = new ArrayList<>();
        disks.add(new Disk(new ArrayList<>()));
        for (Music m : subject.getMusics()) {
            disks.get(0).getMusics().add(new RMusic(m));
        }
        // musiccount is taken from getMusicListItems, a different list from the getMusics list
        // wrapped above, so it reports that list's size rather than the number of tracks added.
        musiccount = subject.getMusicListItems().size();

    }

    public AlbumDetail(DetailPlaylistBean detailPlaylistBean, long productid) {
        // The productid argument becomes the album id.
        this.id = productid;
        this.name = detailPlaylistBean.getData().getSummary().getName();
        // Falls back to the default cover when the cover URL is blank; for example, a cover URL of
        // "" gives defaultCoverUrl.
        this.bigimg = StringUtil.isBlank(detailPlaylistBean.getData().getSummary().getCoverUrl()) ?
                detailPlaylistBean.getData().getSummary().getDefaultCoverUrl() : detailPlaylistBean.getData().getSummary().getCoverUrl();
        this.introduction = detailPlaylistBean.getData().getIntroduction();
        disks = new ArrayList<>();
        disks.add(new Disk(new ArrayList<>()));
        // When there is no tracks info, disks holds one empty Disk and musiccount keeps its
        // default of 0.
        if (detailPlaylistBean.getData().getTracksInfo() != null) {
            for (TracksInfo tracksInfo : detailPlaylistBean.getData().getTracksInfo()) {
                Music music = new Music();
                music.setId(Long.valueOf(tracksInfo.getTrackID()));
                music.setAlbumid(tracksInfo.getAlbumID());
                music.setName(tracksInfo.getTrackName());
                music.setArtist(tracksInfo.getArtistName());
                music.setArtistid(tracksInfo.getArtistID());
                music.setTotaltime(tracksInfo.getPlayTime());
                music.setPlayurl(tracksInfo.getPlayUrl());
                music.setIsPublished(tracksInfo.getIsPublished());
                // One AudioFile is built per available quality, in the order MP3, 16-bit FLAC,
                // 24-bit FLAC, and a quality is included only when its size is present and above
                // zero. For example, sizes of 0, 25000000 and 0 give a single AudioFile with
                // category 2, bit depth 16 and size 25000000.
                List<AudioFile> audioFileList = new ArrayList<>();
                if (!StringUtil.isEmpty(tracksInfo.getAudioCategoriesAndSize().getSQ_320K_MP3()) && tracksInfo.getAudioCategoriesAndSize().getSQ_320K_MP3() > 0) {
                    AudioFile audioFile = new AudioFile();
                    // The MP3 entry gets only category 1 and its size, with no bit depth set.
                    audioFile.setAudioCategoryId(1);
                    audioFile.setSize(tracksInfo.getAudioCategoriesAndSize().getSQ_320K_MP3());
                    audioFileList.add(audioFile);
                }
                if (!StringUtil.isEmpty(tracksInfo.getAudioCategoriesAndSize().getHQ_16BIT_FLAC()) && tracksInfo.getAudioCategoriesAndSize().getHQ_16BIT_FLAC() > 0) {
                    AudioFile audioFile = new AudioFile();
                    audioFile.setBitDepth(16);
                    audioFile.setAudioCategoryId(2);
                    audioFile.setSize(tracksInfo.getAudioCategoriesAndSize().getHQ_16BIT_FLAC());
                    audioFileList.add(audioFile);
                }
                if (!StringUtil.isEmpty(tracksInfo.getAudioCategoriesAndSize().getHQ_24BIT_FLAC()) && tracksInfo.getAudioCategoriesAndSize().getHQ_24BIT_FLAC() > 0) {
                    AudioFile audioFile = new AudioFile();
                    audioFile.setBitDepth(24);
                    audioFile.setAudioCategoryId(4);
                    audioFile.setSize(tracksInfo.getAudioCategoriesAndSize().getHQ_24BIT_FLAC());
                    audioFileList.add(audioFile);
                }
                music.setAudioFileList(audioFileList);
                music.setAlbumimg(tracksInfo.getAlbumCover());
                music.setAlbumname(tracksInfo.getAlbumName());
                // Each converted track is appended to the single Disk, so track order follows
                // getTracksInfo.
                disks.get(0).getMusics().add(new RMusic(music));
            }
            // Set only when tracks info exists, and then equal to the number of tracks appended
            // above.
            musiccount = detailPlaylistBean.getData().getTracksInfo().size();
        }
    }

    /**
     * Builds only the album header from one track. The album image fills both bigimg and smallimg,
     * and disks is not assigned, so it stays null unless set later.
     */
    public AlbumDetail(RMusic music) {
        this.id = music.getAlbumid();
        this.name = music.getAlbumName();
        this.bigimg = music.getAlbumImage();
        this.smallimg = music.getAlbumImage();
        this.artists = music.getArtist();
        this.musiccount = music.getAlbumTrackTotal();
        this.isPublished = music.getIsPublished();
    }

    /**
     * Scans disks in order and returns the first track whose id matches, or null when none does.
     * disks must be non-null, because the loop dereferences it directly.
     */
    public RMusic getRmusicById(long id) {
        for (Disk disk : disks) {
            for (RMusic rMusic : disk.getMusics()) {
                if (rMusic.getId() == id) {
                    return rMusic;
                }
            }
        }
        return null;
    }
}
