/*
 * Backend stand-in: the catalogue read from catalogue.json, with look-ups by id and the views of
 * albums, tracks and subjects in the JSON shapes the app's beans read (Gson: field = JSON name).
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.m;

final class Catalogue {
    static final class Version {
        String currentVersion, lowVersion, highVersion, url, updateSubject, updateContent;
        int versionCode;
        boolean forceed;
    }

    static final class Group {
        long id;
        String name;
        int orderIndex;
    }

    static final class Artist {
        long id;
        String name;
        long group;
    }

    static final class Column {
        long id;
        String name;
        boolean focus;
        List<Long> albums = new ArrayList<>();
    }

    static final class Track {
        long id;
        String name, time, lyric;
        Boolean published;
        transient Album album;
        transient int trackno;
    }

    static final class Album {
        long id, artist;
        String name, cn_name, company, publishtime, language, bitDepth, intro, reference;
        float price, primePrice, minPrice, score;
        boolean published;
        int heatLevel;
        List<Long> groups = new ArrayList<>(), goods = new ArrayList<>();
        List<List<Track>> discs = new ArrayList<>();
    }

    static final class Subject {
        long id;
        String name, img, intro;
        List<Long> tracks = new ArrayList<>();
    }

    static final class Rec {
        long album;
        String intro;
    }

    static final class Mv {
        long id;
        String title, introduce, img;
    }

    static final class Goods {
        long id;
        String name, img, wdUrl;
        float price;
    }

    static final class Slide {
        String type, title, intro, link, img, sourceType;
        long id;
    }

    static final class MenuDef {
        long menuid, group;
        String menuname, menutype, pattern, moretype;
        boolean isnew, hasmore;
        int displayorder;
        List<Slide> sliders = new ArrayList<>();
    }

    static final class Ad {
        String img, sourceType, comment;
    }

    static final class CoinProduct {
        long productId;
        float shopPrice, marketPrice;
        String extra;
    }

    static final class Meal {
        long productid;
        float price;
        String name;
        int days, quota;
    }

    static final class News {
        long id;
        int type;
        String title, pic, source, date, body;
        boolean top;
    }

    static final class SeedComment {
        long album;
        String name, content, time;
        int likes;
    }

    static final class Data {
        Version version;
        Map<String, Integer> deviceFlags;
        List<Group> artistGroups, albumGroups;
        List<Artist> artists;
        List<Column> columns;
        List<Album> albums;
        Map<String, String> lyrics;
        List<Subject> subjects;
        List<Rec> recommend;
        List<Mv> mvs;
        List<Goods> goods;
        List<MenuDef> menus;
        Map<String, List<Slide>> sliders;
        List<Ad> bootpages, ads;
        Map<String, String> customerService;
        List<CoinProduct> coinProducts;
        List<Meal> vipProducts, downloadPacks;
        List<News> news;
        List<SeedComment> comments;
    }

    final Data d;
    private final BackendServer server;
    private final Map<Long, Album> albums = new LinkedHashMap<>();
    private final Map<Long, Track> tracks = new LinkedHashMap<>();
    private final Map<Long, Artist> artists = new LinkedHashMap<>();

    Catalogue(BackendServer server, Path file) throws IOException {
        this.server = server;
        d = BackendServer.GSON.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Data.class);
        for (Artist artist : d.artists) {
            artists.put(artist.id, artist);
        }
        for (Album album : d.albums) {
            albums.put(album.id, album);
            int no = 0;
            for (List<Track> disc : album.discs) {
                for (Track track : disc) {
                    track.album = album;
                    track.trackno = ++no;
                    tracks.put(track.id, track);
                }
            }
        }
    }

    // ---------------------------------------------------------------- look-ups

    Album album(long id) {
        return albums.get(id);
    }

    List<Album> albums() {
        return new ArrayList<>(albums.values());
    }

    Track track(long id) {
        return tracks.get(id);
    }

    List<Track> tracks() {
        return new ArrayList<>(tracks.values());
    }

    List<Track> tracksOf(Album album) {
        List<Track> list = new ArrayList<>();
        album.discs.forEach(list::addAll);
        return list;
    }

    Artist artist(long id) {
        return artists.get(id);
    }

    String artistName(Album album) {
        Artist artist = artists.get(album.artist);
        return artist == null ? "" : artist.name;
    }

    Subject subject(long id) {
        return d.subjects.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    Mv mv(long id) {
        return d.mvs.stream().filter(v -> v.id == id).findFirst().orElse(null);
    }

    Goods goods(long id) {
        return d.goods.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    MenuDef menu(long id) {
        return d.menus.stream().filter(menu -> menu.menuid == id).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- facts about tracks

    static boolean published(Track track) {
        return track.published != null ? track.published : track.album.published;
    }

    /** Audio categories: 1 = 320K MP3, 2 = 16-bit FLAC, 4 = 24-bit FLAC. */
    static int best(Track track) {
        switch (String.valueOf(track.album.bitDepth)) {
            case "24":
                return 4;
            case "16":
                return 2;
            default:
                return 1;
        }
    }

    static int seconds(Track track) {
        String[] parts = track.time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** File size in MB from the length and the bit rate of the format. */
    static double sizeMb(Track track, int category) {
        double kbps = category == 4 ? 2800 : category == 2 ? 900 : 320;
        return Math.round(seconds(track) * kbps / 8 / 1024 * 10) / 10.0;
    }

    /** The price of one track of a paid album (its share of the album price); 0 when free. */
    float trackPrice(Track track) {
        int count = tracksOf(track.album).size();
        return track.album.price <= 0 ? 0 : Math.round(track.album.price / count * 100) / 100f;
    }

    String albumImg(Album album) {
        return server.abs("/img/album/" + album.id + ".jpg");
    }

    String artistImg(long artistId) {
        return server.abs("/img/artist/" + artistId + ".jpg");
    }

    static String totalTime(List<Track> list) {
        int total = list.stream().mapToInt(Catalogue::seconds).sum();
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }

    static String technology(Album album) {
        switch (String.valueOf(album.bitDepth)) {
            case "24":
                return "FLAC 24bit/96kHz";
            case "16":
                return "FLAC 16bit/44.1kHz";
            default:
                return "MP3 320K";
        }
    }

    // ---------------------------------------------------------------- views (bean shapes)

    List<Map<String, Object>> audioFiles(Track track) {
        List<Map<String, Object>> files = new ArrayList<>();
        files.add(m("audioCategoryId", 1, "bitDepth", 16, "size", sizeMb(track, 1), "code", ""));
        int best = best(track);
        if (best != 1) {
            files.add(m("audioCategoryId", best, "bitDepth", best == 4 ? 24 : 16, "size", sizeMb(track, best), "code", ""));
        }
        return files;
    }

    /** bean.online.RMusic (album disks). */
    Map<String, Object> rmusic(Track t) {
        Album album = t.album;
        return m("id", t.id, "name", t.name, "albumid", album.id, "artist", artistName(album), "totaltime", t.time,
                "playurl", server.media.playUrl(t), "trackno", t.trackno, "price", trackPrice(t), "state", 1,
                "albumname", album.cn_name, "albumimg", albumImg(album), "kwid", 0, "isFlac", best(t) == 1 ? 0 : 1,
                "productid", album.id, "testurl", server.media.testUrl(t), "tafid", "",
                "AlbumTrackTotal", tracksOf(album).size(), "artistid", String.valueOf(album.artist),
                "audioFileList", audioFiles(t), "isPublished", published(t) ? 1 : 0);
    }

    /** bean.online.AlbumDetail. */
    Map<String, Object> albumDetail(Album a, Accounts.Account acct) {
        List<Map<String, Object>> disks = new ArrayList<>();
        for (List<Track> disc : a.discs) {
            List<Map<String, Object>> musics = new ArrayList<>();
            disc.forEach(t -> musics.add(rmusic(t)));
            disks.add(m("musics", musics));
        }
        List<Map<String, Object>> goods = new ArrayList<>();
        for (long id : a.goods) {
            Goods g = goods(id);
            if (g != null) {
                goods.add(m("name", g.name, "smallImage", server.abs(g.img), "shopPrice", g.price, "wdUrl", server.abs(g.wdUrl)));
            }
        }
        List<Track> all = tracksOf(a);
        double size = all.stream().mapToDouble(t -> sizeMb(t, best(t))).sum();
        return m("id", a.id, "name", a.name, "smallimg", albumImg(a), "productid", a.id, "kwid", 0,
                "artists", artistName(a), "introduction", a.intro, "companyname", a.company, "cn_name", a.cn_name,
                "musiccount", all.size(), "bigimg", albumImg(a), "state", 1, "price", a.price, "activityStart", 0,
                "technology", technology(a), "publishtime", a.publishtime, "score", a.score,
                "size", String.format(Locale.US, "%.1fM", size), "playtime", totalTime(all), "language", a.language,
                "reference", a.reference == null || a.reference.isEmpty() ? "" : server.abs(a.reference),
                "isCollect", acct != null && acct.collectedAlbums.contains(a.id) ? 1 : 0,
                "isPublished", a.published ? 1 : 0, "primePrice", a.primePrice, "disks", disks, "goods", goods,
                "diskcount", String.valueOf(a.discs.size()), "isfullflac", "0".equals(a.bitDepth) ? 0 : 1, "aafid", 0,
                "minPrice", a.minPrice, "quality", technology(a), "heatLevel", a.heatLevel, "holderId", 0,
                "grade", Math.round(a.score / 2 * 10) / 10f, "bitDepth", a.bitDepth);
    }

    /** bean.online.MusicDetail. */
    Map<String, Object> musicDetail(Track t, Accounts.Account acct) {
        Album a = t.album;
        return m("id", t.id, "name", t.name, "albumid", a.id, "albumname", a.cn_name, "albumimg", albumImg(a),
                "smallimg", albumImg(a), "publishtime", a.publishtime, "language", a.language,
                "artistname", artistName(a), "companyname", a.company, "size", (int) Math.ceil(sizeMb(t, 1)),
                "playtimes", String.valueOf(server.media.plays(t.id)), "technology", technology(a),
                "listenurl", server.media.listenUrl(t), "playurl", server.media.playUrl(t),
                "lyrics", t.lyric == null ? null : server.media.lyricUrl(t), "price", trackPrice(t), "score", a.score,
                "state", "1", "flacAvail", best(t) == 1 ? 0 : 1, "mp3Avail", 1, "kwId", 0,
                "artistid", String.valueOf(a.artist), "productid", (int) a.id, "tafid", 0,
                "downloadUrl", server.media.downloadUrl(t, acct), "isPublished", published(t) ? 1 : 0,
                "isCollect", acct != null && acct.collectedTracks.contains(t.id) ? 1 : 0, "audioFileList", audioFiles(t));
    }

    /** bean.online.recommend.Music / MusicListItem (one subject track). */
    Map<String, Object> subjectMusic(Track t) {
        Album a = t.album;
        return m("id", t.id, "name", t.name, "kwid", "0", "albumid", String.valueOf(a.id),
                "artistid", String.valueOf(a.artist), "trackno", t.trackno, "level", technology(a),
                "price", trackPrice(t), "state", 1, "artist", artistName(a), "playurl", server.media.playUrl(t),
                "testurl", server.media.testUrl(t), "totaltime", t.time, "albumimg", albumImg(a),
                "productid", String.valueOf(a.id), "tafid", "", "albumname", a.cn_name, "isFlac", best(t) == 1 ? 0 : 1,
                "audioFileList", audioFiles(t), "isPublished", published(t) ? 1 : 0);
    }

    List<Track> subjectTracks(Subject s) {
        List<Track> list = new ArrayList<>();
        for (long id : s.tracks) {
            Track t = track(id);
            if (t != null) {
                list.add(t);
            }
        }
        return list;
    }

    /** bean.online.recommend.Subject. */
    Map<String, Object> subjectDetail(Subject s) {
        List<Map<String, Object>> musics = new ArrayList<>();
        subjectTracks(s).forEach(t -> musics.add(subjectMusic(t)));
        return m("id", s.id, "name", s.name, "bigimg", server.abs(s.img), "smallimg", server.abs(s.img), "price", 0,
                "productid", s.id, "introduction", s.intro, "state", 1, "reference", "", "kwid", 0, "mafid", 0,
                "isFlac", 1, "musicListItems", musics, "score", 9, "musics", musics, "isPublished", 1);
    }

    /** bean.online.PlaylistMusic. */
    Map<String, Object> playlistMusic(Track t) {
        Album a = t.album;
        return m("trackId", t.id, "name", t.name, "artistname", artistName(a), "audioCategoryId", String.valueOf(best(t)),
                "isPublished", published(t) ? 1 : 0, "albumId", a.id, "albumImage", albumImg(a), "albumname", a.cn_name,
                "playtime", t.time);
    }

    /** bean.playlist.TracksInfo. */
    Map<String, Object> tracksInfo(Track t) {
        Album a = t.album;
        int best = best(t);
        return m("trackID", String.valueOf(t.id), "trackName", t.name, "albumID", String.valueOf(a.id),
                "albumName", a.cn_name, "albumCover", albumImg(a), "artistID", String.valueOf(a.artist),
                "artistName", artistName(a), "playTime", t.time, "playUrl", server.media.playUrl(t),
                "isPublished", published(t) ? 1 : 0,
                "audioCategoriesAndSize", m("SQ_320K_MP3", sizeMb(t, 1), "HQ_16BIT_FLAC", best == 2 ? sizeMb(t, 2) : 0,
                        "HQ_24BIT_FLAC", best == 4 ? sizeMb(t, 4) : 0));
    }

    /** bean.online.Album. */
    Map<String, Object> albumItem(Album a) {
        return m("id", a.id, "name", a.name, "smallimg", albumImg(a), "artist", artistName(a), "cn_name", a.cn_name,
                "isfullflac", "0".equals(a.bitDepth) ? 0 : 1);
    }

    /** entity.CurrencyInfo for an album. */
    Map<String, Object> albumInfo(Album a) {
        return m("id", a.id, "albumId", a.id, "title", a.name, "cnTitle", a.cn_name, "artist", artistName(a),
                "smallImg", albumImg(a), "introduce", a.intro);
    }

    /** bean.online.AlbumGroupItemDetail for an album. */
    Map<String, Object> albumGroupItem(Album a) {
        return m("id", a.id, "name", a.cn_name, "artist", artistName(a), "smallimg", albumImg(a), "sourceType", "",
                "gifUrl", "", "imgUrl", "");
    }
}
