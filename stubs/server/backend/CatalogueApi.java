/*
 * Backend stand-in: start-up, home, discover and catalogue endpoints (albums, tracks, subjects,
 * artists, columns, menus, search, news, MVs), all answered from the catalogue data file.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Catalogue.Album;
import backend.Catalogue.MenuDef;
import backend.Catalogue.Slide;
import backend.Catalogue.Track;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static backend.BackendServer.m;
import static backend.BackendServer.slice;

final class CatalogueApi {
    private final BackendServer server;
    private final Catalogue cat;
    private final Map<Long, Integer> lyricReports = new HashMap<>();

    CatalogueApi(BackendServer server) {
        this.server = server;
        this.cat = server.cat;
    }

    void register(Map<String, Route> routes) {
        routes.put("/api/device/flag", r -> Reply.json(m("result", cat.d.deviceFlags.getOrDefault(r.p("version", ""), 0))));
        routes.put("/api/app/version", r -> Reply.json(version()));
        routes.put("/api/app/update", r -> Reply.json(m("version", String.valueOf(cat.d.version.versionCode),
                "downloadurl", server.abs(cat.d.version.url))));
        routes.put("/api/app/switch", r -> Reply.json(m("result", r.i("versionCode", 0) >= cat.d.version.versionCode ? 1 : 0)));
        routes.put("/api/app/grey", r -> Reply.json(m("isGrey", server.grey)));
        routes.put("/api/ad/bootpage", r -> Reply.json(ads(cat.d.bootpages, "bootpage")));
        routes.put("/api/ad/list", r -> Reply.json(ads(cat.d.ads, "popup")));
        routes.put("/api/discover", r -> Reply.json(discover()));
        routes.put("/api/slider", this::slider);
        routes.put("/api/column/focus", r -> Reply.json(focusColumns()));
        routes.put("/api/column/albums", this::columnAlbums);
        routes.put("/api/album/list", this::albumList);
        routes.put("/api/menu/albums", this::menuAlbums);
        routes.put("/api/menu/more", this::menuMore);
        routes.put("/api/recommend", this::recommend);
        routes.put("/api/news/list", this::news);
        routes.put("/api/album/detail", this::albumDetail);
        routes.put("/api/music/detail", this::musicDetail);
        routes.put("/api/subject/detail", this::subjectDetail);
        routes.put("/api/subject/list", r -> Reply.json(subjects()));
        routes.put("/api/album/related", this::related);
        routes.put("/api/album/groups", r -> Reply.json(groups(cat.d.albumGroups, 1)));
        routes.put("/api/artist/groups", r -> Reply.json(groups(cat.d.artistGroups, 3)));
        routes.put("/api/artist/group", this::artistGroup);
        routes.put("/api/artist/detail", this::artistDetail);
        routes.put("/api/search", this::search);
        routes.put("/api/mv/detail", this::mvDetail);
        routes.put("/api/lyric/feedback", this::lyricFeedback);
    }

    // ---------------------------------------------------------------- start-up and home

    private Map<String, Object> version() {
        Catalogue.Version v = cat.d.version;
        return m("currentVersion", v.currentVersion, "lowVersion", v.lowVersion, "highVersion", v.highVersion,
                "forceed", v.forceed, "url", server.abs(v.url), "updateSubject", v.updateSubject, "updateContent", v.updateContent);
    }

    private List<Map<String, Object>> ads(List<Catalogue.Ad> ads, String contentType) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.Ad ad : ads) {
            String media = server.abs(ad.img);
            list.add(m("img", media, "gifImg", "gif".equals(ad.sourceType) ? media : "",
                    "videoSource", "mp4".equals(ad.sourceType) ? media : "", "sourceType", ad.sourceType,
                    "comment", server.deepLink(ad.comment), "isADPublished", false, "isChannelADPublished", false,
                    "ADActivityCode", "", "adContentType", contentType));
        }
        return list;
    }

    private Map<String, Object> discover() {
        List<Map<String, Object>> menus = new ArrayList<>();
        for (MenuDef menu : cat.d.menus) {
            List<Map<String, Object>> slides = new ArrayList<>();
            for (Slide s : menu.sliders) {
                Map<String, Object> slide = slide(s, slides.size());
                if (slide != null) {
                    slides.add(slide);
                }
            }
            menus.add(m("sliderid", menu.menuid, "menuid", menu.menuid, "menuname", menu.menuname,
                    "menutype", menu.menutype, "tagid", 0, "displayorder", menu.displayorder, "hasmore", menu.hasmore,
                    "isnew", menu.isnew, "sliderContent", slides, "pattern", menu.pattern,
                    "moretype", menu.moretype == null ? "" : menu.moretype));
        }
        return m("menus", menus, "isChannelADPublished", false);
    }

    /** One bean.online.SliderContent, filled from the catalogue item it points at; null if it is gone. */
    private Map<String, Object> slide(Slide s, int order) {
        String title = s.title, intro = s.intro == null ? "" : s.intro, img = s.img, link = s.link;
        String albumName = "", artistName = "", videoUrl = "";
        float price = 0;
        int bitDepth = 0;
        List<Map<String, Object>> children = new ArrayList<>();
        switch (s.type) {
            case "album": {
                Album a = cat.album(s.id);
                if (a == null) {
                    return null;
                }
                albumName = a.cn_name;
                artistName = cat.artistName(a);
                title = title == null ? a.cn_name : title;
                intro = intro.isEmpty() ? a.intro : intro;
                img = img == null ? cat.albumImg(a) : img;
                price = a.price;
                bitDepth = Integer.parseInt(a.bitDepth);
                break;
            }
            case "musiclist": {
                Catalogue.Subject sub = cat.subject(s.id);
                if (sub == null) {
                    return null;
                }
                title = title == null ? sub.name : title;
                intro = intro.isEmpty() ? sub.intro : intro;
                img = img == null ? sub.img : img;
                for (Track t : cat.subjectTracks(sub)) {
                    children.add(m("id", t.id, "name", t.name, "artist", cat.artistName(t.album),
                            "smallimg", cat.albumImg(t.album), "sourceType", "", "gifUrl", "", "imgUrl", ""));
                }
                break;
            }
            case "track": {
                Track t = cat.track(s.id);
                if (t == null) {
                    return null;
                }
                albumName = t.album.cn_name;
                artistName = cat.artistName(t.album);
                title = title == null ? t.name : title;
                intro = intro.isEmpty() ? artistName : intro;
                img = img == null ? cat.albumImg(t.album) : img;
                bitDepth = Integer.parseInt(t.album.bitDepth);
                break;
            }
            case "mv":
            case "video": {
                Catalogue.Mv mv = cat.mv(s.id);
                if (mv == null) {
                    return null;
                }
                title = title == null ? mv.title : title;
                intro = intro.isEmpty() ? mv.introduce : intro;
                img = img == null ? mv.img : img;
                videoUrl = server.media.mvUrl(mv.id);
                break;
            }
            case "goods": {
                Catalogue.Goods g = cat.goods(s.id);
                if (g == null) {
                    return null;
                }
                title = title == null ? g.name : title;
                intro = intro.isEmpty() ? "￥" + g.price : intro;
                img = img == null ? g.img : img;
                link = link == null ? g.wdUrl : link;
                price = g.price;
                break;
            }
            default:
                break;
        }
        String imgUrl = img == null ? server.abs("/img/slide/" + s.type + ".jpg") : server.abs(img);
        String sourceType = s.sourceType == null ? "img" : s.sourceType;
        return m("imgUrl", imgUrl, "contentId", s.id, "type", s.type, "albumName", albumName,
                "contentTitle", title == null ? "" : title, "artistName", artistName, "displayOrder", order,
                "linkUrl", link == null ? "" : server.abs(link), "price", price,
                "gifUrl", "gif".equals(sourceType) ? imgUrl : "", "introduce", intro, "videoUrl", videoUrl,
                "sourceType", sourceType, "bitDepth", bitDepth, "musicListcontent", children,
                "isADPublished", false, "ADActivityCode", "", "adType", "", "adContentType", "");
    }

    private Reply slider(Req r) {
        List<Slide> slides = cat.d.sliders.get(String.valueOf(r.l("id", -1)));
        if (slides == null) {
            return Reply.missing("slider " + r.p("id"));
        }
        List<Map<String, Object>> content = new ArrayList<>();
        for (Slide s : slides) {
            Map<String, Object> slide = slide(s, content.size());
            if (slide != null) {
                content.add(m("contentId", s.id, "contentTitle", slide.get("contentTitle"), "imgUrl", slide.get("imgUrl"),
                        "type", s.type, "linkUrl", slide.get("linkUrl")));
            }
        }
        return Reply.json(m("content", content));
    }

    private List<Map<String, Object>> focusColumns() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.Column column : cat.d.columns) {
            if (column.focus) {
                list.add(m("id", column.id, "name", column.name, "type", 2, "orderIndex", list.size() + 1));
            }
        }
        return list;
    }

    private Reply columnAlbums(Req r) {
        long id = r.l("id", -1);
        Catalogue.Column column = cat.d.columns.stream().filter(c -> c.id == id).findFirst().orElse(null);
        if (column == null) {
            return Reply.missing("column " + id);
        }
        return Reply.json(m("album", map(slice(albums(column.albums), 0, r.i("count", 20)), cat::albumItem)));
    }

    // ---------------------------------------------------------------- album lists

    private List<Album> albums(List<Long> ids) {
        List<Album> list = new ArrayList<>();
        for (long id : ids) {
            Album a = cat.album(id);
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    private List<Album> albumsWhere(Predicate<Album> test) {
        List<Album> list = new ArrayList<>();
        for (Album a : cat.albums()) {
            if (test.test(a)) {
                list.add(a);
            }
        }
        return list;
    }

    private static <T> List<Map<String, Object>> map(List<T> list, Function<T, Map<String, Object>> view) {
        List<Map<String, Object>> out = new ArrayList<>();
        list.forEach(item -> out.add(view.apply(item)));
        return out;
    }

    /** The albums a discover menu stands for: its album group, else the albums it shows. */
    private List<Album> menuAlbumList(MenuDef menu) {
        if (menu.group != 0) {
            return albumsWhere(a -> a.groups.contains(menu.group));
        }
        List<Long> ids = new ArrayList<>();
        menu.sliders.stream().filter(s -> "album".equals(s.type)).forEach(s -> ids.add(s.id));
        return albums(ids);
    }

    /** type 1: a menu's (or category group's) albums; 3: an artist's albums; 2: a category group's. */
    private Reply albumList(Req r) {
        int type = r.i("type", 1);
        long id = r.l("id", -1);
        int start = r.i("start", 0), count = r.i("count", 20);
        if (type == 1) {
            MenuDef menu = cat.menu(id);
            List<Album> list = menu != null ? menuAlbumList(menu) : albumsWhere(a -> a.groups.contains(id));
            return Reply.json(m("infos", map(slice(list, start, count), cat::albumInfo)));
        }
        List<Album> list = type == 3 ? albumsWhere(a -> a.artist == id) : albumsWhere(a -> a.groups.contains(id));
        if (type == 3 && cat.artist(id) == null) {
            return Reply.missing("artist " + id);
        }
        return Reply.json(m("album", map(slice(list, start, count), cat::albumItem), "total", String.valueOf(list.size())));
    }

    /** A menu's albums; start counts from 1 here (the caller's first request asks for 1). */
    private Reply menuAlbums(Req r) {
        MenuDef menu = cat.menu(r.l("id", -1));
        if (menu == null) {
            return Reply.missing("menu " + r.p("id"));
        }
        return Reply.json(map(slice(menuAlbumList(menu), r.i("start", 1) - 1, r.i("count", 20)), cat::albumInfo));
    }

    private Reply menuMore(Req r) {
        MenuDef menu = cat.menu(r.l("id", -1));
        if (menu == null) {
            return Reply.missing("menu " + r.p("id"));
        }
        String type = r.p("type", menu.moretype == null ? "" : menu.moretype);
        List<Map<String, Object>> infos = new ArrayList<>();
        switch (type) {
            case "Album":
                infos = map(menuAlbumList(menu), cat::albumInfo);
                break;
            case "Musiclist":
                for (Catalogue.Subject s : cat.d.subjects) {
                    infos.add(m("musicListId", s.id, "title", s.name, "smallImg", server.abs(s.img), "introduce", s.intro));
                }
                break;
            case "Video":
                for (Catalogue.Mv mv : cat.d.mvs) {
                    infos.add(m("id", mv.id, "title", mv.title, "smallImg", server.abs(mv.img), "introduce", mv.introduce,
                            "url", server.media.mvUrl(mv.id)));
                }
                break;
            case "Goods":
                for (Catalogue.Goods g : cat.d.goods) {
                    infos.add(m("id", g.id, "title", g.name, "smallImg", server.abs(g.img), "introduce", "￥" + g.price,
                            "url", server.abs(g.wdUrl)));
                }
                break;
            default:
                for (Slide s : menu.sliders) {
                    Map<String, Object> slide = slide(s, infos.size());
                    if (slide != null) {
                        infos.add(m("id", s.id, "title", slide.get("contentTitle"), "smallImg", slide.get("imgUrl"),
                                "introduce", slide.get("introduce"), "url", slide.get("linkUrl")));
                    }
                }
                break;
        }
        return Reply.json(m("infos", slice(infos, r.i("start", 0), r.i("count", 20))));
    }

    private Reply recommend(Req r) {
        Accounts.Account acct = server.accounts.find(r.accountNo());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.Rec rec : cat.d.recommend) {
            Album a = cat.album(rec.album);
            if (a != null) {
                list.add(m("albumId", a.id, "name", a.cn_name, "artist", cat.artistName(a), "introduction", rec.intro,
                        "img", cat.albumImg(a), "isCollect", acct != null && acct.collectedAlbums.contains(a.id) ? 1 : 0));
            }
        }
        return Reply.json(list);
    }

    /** start is a page number from 0; the top stories come with the first page. */
    private Reply news(Req r) {
        int type = r.i("type", 1), page = r.i("start", 0), count = r.i("count", 10);
        List<Map<String, Object>> list = new ArrayList<>(), top = new ArrayList<>();
        List<Catalogue.News> all = new ArrayList<>(cat.d.news);
        all.sort(Comparator.comparing((Catalogue.News n) -> n.date).reversed());
        for (Catalogue.News n : all) {
            if (n.type != type) {
                continue;
            }
            long date = LocalDate.parse(n.date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            Map<String, Object> item = m("title", n.title, "pic", server.abs(n.pic), "newsUrl", server.abs("/web/news/" + n.id),
                    "source", n.source, "newsDate", date);
            (n.top ? top : list).add(item);
        }
        return Reply.json(m("list", BackendServer.page(list, page, count, 0), "top", page <= 0 ? top : new ArrayList<>()));
    }

    // ---------------------------------------------------------------- detail

    private Reply albumDetail(Req r) {
        Album a = cat.album(r.l("id", -1));
        if (a == null) {
            return Reply.missing("album " + r.p("id"));
        }
        return Reply.json(cat.albumDetail(a, server.accounts.find(r.accountNo())));
    }

    private Reply musicDetail(Req r) {
        Track t = cat.track(r.l("id", -1));
        if (t == null) {
            return Reply.missing("track " + r.p("id"));
        }
        return Reply.json(cat.musicDetail(t, server.accounts.find(r.accountNo())));
    }

    private Reply subjectDetail(Req r) {
        Catalogue.Subject s = cat.subject(r.l("id", -1));
        return s == null ? Reply.missing("subject " + r.p("id")) : Reply.json(cat.subjectDetail(s));
    }

    private Map<String, Object> subjects() {
        List<Map<String, Object>> packs = new ArrayList<>();
        for (Catalogue.Subject s : cat.d.subjects) {
            packs.add(m("id", s.id, "name", s.name, "trackstotal", cat.subjectTracks(s).size(), "bigimg", server.abs(s.img)));
        }
        return m("packs", packs);
    }

    /** Published albums of the same artist or sharing a category group, at most six. */
    private Reply related(Req r) {
        Album a = cat.album(r.l("id", -1));
        if (a == null) {
            return Reply.missing("album " + r.p("id"));
        }
        List<Album> list = albumsWhere(o -> o.id != a.id && o.published
                && (o.artist == a.artist || o.groups.stream().anyMatch(a.groups::contains)));
        return Reply.json(map(slice(list, 0, 6), cat::albumGroupItem));
    }

    private List<Map<String, Object>> groups(List<Catalogue.Group> groups, int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.Group g : groups) {
            list.add(m("id", g.id, "name", g.name, "type", type, "orderIndex", g.orderIndex));
        }
        return list;
    }

    private Reply artistGroup(Req r) {
        long id = r.l("id", -1);
        if (cat.d.artistGroups.stream().noneMatch(g -> g.id == id)) {
            return Reply.missing("artist group " + id);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.Artist artist : cat.d.artists) {
            if (artist.group == id) {
                list.add(m("id", artist.id, "name", artist.name, "smallimg", cat.artistImg(artist.id)));
            }
        }
        return Reply.json(m("list", slice(list, r.i("start", 0), r.i("count", 20))));
    }

    private Reply artistDetail(Req r) {
        Catalogue.Artist artist = cat.artist(r.l("id", -1));
        return artist == null ? Reply.missing("artist " + r.p("id"))
                : Reply.json(m("artistName", artist.name, "imgurl", cat.artistImg(artist.id)));
    }

    // ---------------------------------------------------------------- search

    private static boolean matches(String key, String... fields) {
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** type 1 albums, 5 tracks, any other artists; the keyword is the form value "key". */
    private Reply search(Req r) {
        String key = r.p("key", "").trim().toLowerCase(Locale.ROOT);
        int type = r.i("type", 1), start = r.i("start", 0), count = r.i("count", 20);
        List<Map<String, Object>> hits = new ArrayList<>();
        if (!key.isEmpty()) {
            if (type == 1) {
                for (Album a : albumsWhere(a -> matches(key, a.name, a.cn_name, cat.artistName(a)))) {
                    hits.add(m("contentid", a.id, "name", a.cn_name, "artistname", cat.artistName(a), "imgurl", cat.albumImg(a)));
                }
            } else if (type == 5) {
                for (Track t : cat.tracks()) {
                    Album a = t.album;
                    if (matches(key, t.name, a.name, a.cn_name, cat.artistName(a))) {
                        hits.add(m("type", 5, "albumid", a.id, "albumname", a.cn_name, "artistid", (int) a.artist,
                                "artistname", cat.artistName(a), "contentid", t.id, "albumimg", cat.albumImg(a),
                                "imgurl", cat.albumImg(a), "kuwoid", 0, "name", t.name, "state", "1",
                                "audioFileList", cat.audioFiles(t)));
                    }
                }
            } else {
                for (Catalogue.Artist artist : cat.d.artists) {
                    if (matches(key, artist.name)) {
                        hits.add(m("contentid", artist.id, "name", artist.name, "imgurl", cat.artistImg(artist.id)));
                    }
                }
            }
        }
        return Reply.json(m("total", hits.size(), "list", slice(hits, start, count)));
    }

    // ---------------------------------------------------------------- MVs and lyrics

    private Reply mvDetail(Req r) {
        Catalogue.Mv mv = cat.mv(r.l("id", -1));
        return mv == null ? Reply.missing("mv " + r.p("id")) : Reply.json(m("playurl", server.media.mvUrl(mv.id)));
    }

    /** A report that a track's lyric is wrong; counted per track. */
    private Reply lyricFeedback(Req r) {
        Track t = cat.track(r.l("id", -1));
        if (t == null) {
            return Reply.json(m("code", 0, "msg", "歌曲不存在"));
        }
        int reports = lyricReports.merge(t.id, 1, Integer::sum);
        // code 1: the report was taken, and the app shows this message (FeedBack.getCode() == 1)
        return Reply.json(m("code", 1, "msg", "感谢反馈，我们会尽快核对歌词（已收到" + reports + "次反馈）"));
    }
}
