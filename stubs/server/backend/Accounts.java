/*
 * Backend stand-in: accounts and what they hold - sign-in by SMS code (the code is printed on the
 * console), profile, playlists, collections, comments, download history, share and sign-in tasks,
 * and the shop token. Accounts are created on the first sign-in of a verified phone number.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Catalogue.Album;
import backend.Catalogue.Track;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.esc;
import static backend.BackendServer.m;
import static backend.BackendServer.newestFirst;
import static backend.BackendServer.slice;

final class Accounts {
    static final class Account {
        final long no;
        final String phone;
        final String mediaKey = Long.toHexString(BackendServer.RANDOM.nextLong() & Long.MAX_VALUE);
        String nickname = "", headimgurl = "", unionid = "", shopToken;
        final List<Long> collectedAlbums = new ArrayList<>(), collectedTracks = new ArrayList<>();
        final List<Playlist> playlists = new ArrayList<>();
        final List<long[]> downloads = new ArrayList<>(); // {trackId, category, time}
        final Set<Long> grants = new HashSet<>();
        final Set<String> signinDays = new LinkedHashSet<>();
        int shareCount;
        // wallet and meals, kept by Money
        float coin, gift;
        final List<Map<String, Object>> trades = new ArrayList<>();
        final List<Money.Present> presents = new ArrayList<>();
        final Map<Long, Long> purchases = new LinkedHashMap<>();
        LocalDate vipUntil, packUntil;
        int vipLeft, vipTotal, packLeft, packTotal;

        Account(long no, String phone) {
            this.no = no;
            this.phone = phone;
        }

        String displayName() {
            return !nickname.isEmpty() ? nickname : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        }
    }

    static final class Playlist {
        final long id;
        String name, intro = "", cover = "", kind = "user";
        long albumId;
        final List<Long> tracks = new ArrayList<>();

        Playlist(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Comment {
        long id, albumId, accountNo, replyTo;
        String name, avatar, content, time;
        int likes, replies;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final BackendServer server;
    private final Catalogue cat;
    private final Map<Long, Account> byNo = new LinkedHashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, expiry millis}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final List<Comment> comments = new ArrayList<>();
    private long nextAccount = 10001, nextPlaylist = 5001, nextComment = 9001;

    Accounts(BackendServer server) {
        this.server = server;
        this.cat = server.cat;
        for (Catalogue.SeedComment seed : cat.d.comments) {
            Comment c = new Comment();
            c.id = nextComment++;
            c.albumId = seed.album;
            c.name = seed.name;
            c.avatar = server.abs("/img/avatar/fan" + c.id + ".jpg");
            c.content = seed.content;
            c.time = seed.time;
            c.likes = seed.likes;
            comments.add(c);
        }
    }

    void register(Map<String, Route> routes) {
        routes.put("/api/sms/code", this::smsCode);
        routes.put("/api/sms/verify", this::smsVerify);
        routes.put("/api/user/login", this::login);
        routes.put("/api/user/password/reset", this::resetPassword);
        routes.put("/api/user/unregister", this::unregister);
        routes.put("/api/user/avatar", this::avatar);
        routes.put("/api/user/nickname", this::nickname);
        routes.put("/api/user/bought", this::bought);
        routes.put("/api/user/downloads", this::downloads);
        routes.put("/api/task/record", this::taskRecord);
        routes.put("/api/task/do", this::doTask);
        routes.put("/api/collection/add", r -> collect(r, true));
        routes.put("/api/collection/delete", r -> collect(r, false));
        routes.put("/api/collection/albums", this::collectedAlbums);
        routes.put("/api/collection/musics", this::collectedMusics);
        routes.put("/api/playlist/user", this::userPlaylists);
        routes.put("/api/playlist/detail", this::playlistDetail);
        routes.put("/api/playlist/create", this::createPlaylist);
        routes.put("/api/playlist/remove", r -> editPlaylist(r, "remove"));
        routes.put("/api/playlist/name", r -> editPlaylist(r, "name"));
        routes.put("/api/playlist/intro", r -> editPlaylist(r, "intro"));
        routes.put("/api/playlist/cover", r -> editPlaylist(r, "cover"));
        routes.put("/api/playlist/track/add", r -> editPlaylist(r, "add"));
        routes.put("/api/playlist/track/delete", r -> editPlaylist(r, "delete"));
        routes.put("/api/playlist/sync", r -> Reply.json(find(r.accountNo()) == null
                ? result(-1, "请先登录") : result(0, "已同步")));
        routes.put("/api/playlist/all", this::allPlaylists);
        routes.put("/api/playlist/musics", this::playlistMusics);
        routes.put("/api/playlist/get", this::getPlaylist);
        routes.put("/api/playlist/fromalbum", this::fromAlbum);
        routes.put("/api/playlist/drop", r -> Reply.json(m("result", dropPlaylist(r, "id"))));
        routes.put("/api/playlist/delete", r -> Reply.json(m("resultCode", dropPlaylist(r, "playlistId"))));
        routes.put("/api/playlist/rename", this::renamePlaylist);
        routes.put("/api/playlist/music/delete", this::deletePlaylistMusic);
        routes.put("/api/comment/list", r -> comments(r, false));
        routes.put("/api/comment/hot", r -> comments(r, true));
        routes.put("/api/comment/count", r -> Reply.json(m("num", albumComments(r.l("albumId", -1)).size())));
        routes.put("/api/comment/add", this::addComment);
        routes.put("/api/youzan/login", this::shopLogin);
        routes.put("/api/youzan/logout", this::shopLogout);
        routes.put("/web/mission", this::missionPage);
        routes.put("/web/invite", this::invitePage);
        routes.put("/web/signin", this::signinPage);
    }

    // ---------------------------------------------------------------- look-ups

    Account find(String accountNo) {
        try {
            return accountNo == null || accountNo.isEmpty() ? null : byNo.get(Long.parseLong(accountNo.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Account byMediaKey(String key) {
        return byNo.values().stream().filter(a -> a.mediaKey.equals(key)).findFirst().orElse(null);
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    static Map<String, Object> result(int code, String massage) {
        return m("result", code, "massage", massage);
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** Consumes the phone's code if it matches and has not expired. */
    private boolean checkCode(String phone, String code) {
        String[] issued = codes.get(phone);
        if (issued == null || code == null || !issued[0].equals(code.trim())
                || Long.parseLong(issued[1]) < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- sign-in

    private Reply smsCode(Req r) {
        String phone = r.p("phoneNumber", "").trim();
        if (!validPhone(phone)) {
            return Reply.json(m("result", 1));
        }
        String code = String.format("%06d", BackendServer.RANDOM.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60 * 1000)});
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return Reply.json(m("result", 0));
    }

    private Reply smsVerify(Req r) {
        String phone = r.p("phoneNumber", "").trim();
        boolean ok = checkCode(phone, r.p("code"));
        if (ok) {
            verified.add(phone);
        }
        return Reply.json(m("result", ok));
    }

    /** Signs in by phone; a new account needs a verified code. With a unionid it binds WeChat. */
    private Reply login(Req r) {
        String phone = r.p("phoneNumber", "").trim();
        if (!validPhone(phone)) {
            return Reply.json(m("result", -2, "accountNo", 0, "phoneNumber", phone));
        }
        Account acct = byPhone.get(phone);
        if (acct == null) {
            if (!verified.contains(phone)) {
                return Reply.json(m("result", -1, "accountNo", 0, "phoneNumber", phone));
            }
            acct = new Account(nextAccount++, phone);
            byNo.put(acct.no, acct);
            byPhone.put(phone, acct);
        }
        int result = 0;
        String unionid = r.p("unionid", "");
        if (!unionid.isEmpty()) {
            if (!acct.unionid.isEmpty() && !acct.unionid.equals(unionid)) {
                result = -3;
            } else {
                acct.unionid = unionid;
                acct.nickname = r.p("nickname", acct.nickname);
                acct.headimgurl = r.p("headimgurl", acct.headimgurl);
            }
        }
        return Reply.json(m("result", result, "accountNo", acct.no, "phoneNumber", acct.phone, "unionid", acct.unionid,
                "wxname", acct.nickname, "wxavatar", acct.headimgurl));
    }

    /** 0 done, 1 no such user, 2 wrong code, -1 no new password. */
    private Reply resetPassword(Req r) {
        String phone = r.p("phoneNumber", "").trim();
        Account acct = byPhone.get(phone);
        if (acct == null) {
            return Reply.json(m("result", 1));
        }
        if (!checkCode(phone, r.p("code"))) {
            return Reply.json(m("result", 2));
        }
        if (r.p("newPwd", "").isEmpty()) {
            return Reply.json(m("result", -1));
        }
        return Reply.json(m("result", 0));
    }

    /** "1" closed, "0" no such account, "-1" no code was sent, "-2" wrong code (CancleAccountActivity). */
    private Reply unregister(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.json(m("result", "0"));
        }
        if (!codes.containsKey(acct.phone)) {
            return Reply.json(m("result", "-1"));
        }
        if (!checkCode(acct.phone, r.p("code"))) {
            return Reply.json(m("result", "-2"));
        }
        byNo.remove(acct.no);
        byPhone.remove(acct.phone);
        verified.remove(acct.phone);
        comments.removeIf(c -> c.accountNo == acct.no);
        return Reply.json(m("result", "1"));
    }

    // ---------------------------------------------------------------- profile

    private Reply avatar(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.json(m("result", 1, "msg", "请先登录"));
        }
        byte[] image = multipartFile(r, "filename");
        if (image == null || image.length == 0) {
            return Reply.json(m("result", 2, "msg", "没有收到图片"));
        }
        acct.headimgurl = server.media.store("avatar-" + acct.no, image);
        return Reply.json(m("result", 0, "msg", "上传成功", "imgurl", acct.headimgurl));
    }

    /** The body of the multipart part with the given name, or null. */
    private static byte[] multipartFile(Req r, String name) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"" + name + "\"")) {
                continue;
            }
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private Reply nickname(Req r) {
        Account acct = find(r.accountNo());
        String nickname = r.p("nickname", "").trim();
        if (acct == null) {
            return Reply.json(m("result", 1, "msg", "请先登录"));
        }
        if (nickname.isEmpty() || nickname.length() > 20) {
            return Reply.json(m("result", 2, "msg", "昵称需为1到20个字"));
        }
        acct.nickname = nickname;
        return Reply.json(m("result", 0, "msg", "修改成功", "imgurl", acct.headimgurl));
    }

    private Reply bought(Req r) {
        Account acct = find(r.accountNo());
        List<Map<String, Object>> list = new ArrayList<>();
        if (acct != null) {
            for (long albumId : newestFirst(new ArrayList<>(acct.purchases.keySet()))) {
                Album a = cat.album(albumId);
                list.add(m("albumId", a.id, "name", a.cn_name, "artistname", cat.artistName(a),
                        "audioCategory", "24".equals(a.bitDepth) ? "24bit" : "16bit", "smallImg", cat.albumImg(a)));
            }
        }
        return Reply.json(list);
    }

    /** Notes a download in the account's history; a repeated track and format moves to the top. */
    void recordDownload(Account acct, Track t, int category) {
        acct.downloads.removeIf(d -> d[0] == t.id && d[1] == category);
        acct.downloads.add(new long[]{t.id, category, System.currentTimeMillis()});
    }

    /** Pages count from 0. */
    private Reply downloads(Req r) {
        Account acct = find(r.accountNo());
        List<Map<String, Object>> list = new ArrayList<>();
        if (acct != null) {
            for (long[] d : newestFirst(acct.downloads)) {
                Track t = cat.track(d[0]);
                list.add(m("trackId", t.id, "name", t.name, "size", (float) Catalogue.sizeMb(t, (int) d[1]),
                        "audioCategoryId", String.valueOf(d[1]), "artistName", cat.artistName(t.album), "albumName", t.album.cn_name));
            }
        }
        return Reply.json(BackendServer.page(list, r.i("page", 0), r.i("count", 30), 0));
    }

    // ---------------------------------------------------------------- tasks and pages

    private Reply taskRecord(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.json(m("result", 1, "count", 0));
        }
        return Reply.json(m("result", 0, "count", "signin".equals(r.p("type")) ? acct.signinDays.size() : acct.shareCount));
    }

    private Reply doTask(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.json(m("result", 1));
        }
        switch (r.p("task", "")) {
            case "share":
                acct.shareCount++;
                return Reply.json(m("result", 0));
            case "signin":
                acct.signinDays.add(LocalDate.now().toString());
                return Reply.json(m("result", 0));
            default:
                return Reply.json(m("result", 2));
        }
    }

    private Reply missionPage(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.html("任务中心", "<p>请先登录。</p>");
        }
        boolean signed = acct.signinDays.contains(LocalDate.now().toString());
        return Reply.html("任务中心", "<ul><li>每日签到：" + (signed ? "今日已签到" : "<a href=\"" + esc(server.abs("/web/signin?accountno=" + acct.no))
                + "\">去签到</a>") + "（累计" + acct.signinDays.size() + "天）</li><li>分享专辑或歌曲：已分享" + acct.shareCount
                + "次</li><li><a href=\"" + esc(server.abs("/web/invite?accountno=" + acct.no)) + "\">邀请好友</a></li></ul>");
    }

    private Reply invitePage(Req r) {
        Account acct = find(r.accountNo());
        return acct == null ? Reply.html("邀请好友", "<p>请先登录。</p>")
                : Reply.html("邀请好友", "<p>你的邀请码：<b>LN" + acct.no + "</b></p><p>好友注册时填写邀请码即可。</p>");
    }

    /** Opening the page signs the account in for today. */
    private Reply signinPage(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.html("每日签到", "<p>请先登录。</p>");
        }
        boolean fresh = acct.signinDays.add(LocalDate.now().toString());
        return Reply.html("每日签到", "<p>" + (fresh ? "签到成功！" : "今天已经签到过了。") + "</p><p>累计签到"
                + acct.signinDays.size() + "天。</p>");
    }

    // ---------------------------------------------------------------- collections

    /** type 1 album, 2 track. Adding what is there, or removing what is not, changes nothing. */
    private Reply collect(Req r, boolean add) {
        Account acct = find(r.accountNo());
        long id = r.l("id", -1);
        int type = r.i("type", 1);
        boolean known = type == 1 ? cat.album(id) != null : type == 2 && cat.track(id) != null;
        if (acct == null || !known) {
            return Reply.json(m("resultCode", false));
        }
        List<Long> list = type == 1 ? acct.collectedAlbums : acct.collectedTracks;
        list.remove(id);
        if (add) {
            list.add(id);
        }
        return Reply.json(m("resultCode", true));
    }

    private Reply collectedAlbums(Req r) {
        Account acct = find(r.accountNo());
        List<Map<String, Object>> list = new ArrayList<>();
        if (acct != null) {
            for (long id : newestFirst(acct.collectedAlbums)) {
                Album a = cat.album(id);
                list.add(m("albumId", a.id, "name", a.cn_name, "artistname", cat.artistName(a), "imgurl", cat.albumImg(a)));
            }
        }
        return Reply.json(slice(list, r.i("start", 0), r.i("count", 20)));
    }

    private List<Map<String, Object>> musics(List<Long> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (long id : ids) {
            Track t = cat.track(id);
            if (t != null) {
                list.add(cat.playlistMusic(t));
            }
        }
        return list;
    }

    private Reply collectedMusics(Req r) {
        Account acct = find(r.accountNo());
        List<Map<String, Object>> list = acct == null ? new ArrayList<>() : musics(newestFirst(acct.collectedTracks));
        return Reply.json(slice(list, r.i("start", 0), r.i("count", 20)));
    }

    // ---------------------------------------------------------------- playlists

    private Playlist playlist(Account acct, String id) {
        if (acct == null || id == null) {
            return null;
        }
        for (Playlist p : acct.playlists) {
            if (String.valueOf(p.id).equals(id.trim())) {
                return p;
            }
        }
        return null;
    }

    private String defaultCover(Playlist p) {
        Track first = p.tracks.isEmpty() ? null : cat.track(p.tracks.get(0));
        return first != null ? cat.albumImg(first.album) : server.abs("/img/playlist/default.jpg");
    }

    /** Pages of 20, counting from 1 (0 also gives the first); no data at all when there are no playlists. */
    private Reply userPlaylists(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.json(m("result", -1, "data", new ArrayList<>()));
        }
        if (acct.playlists.isEmpty()) {
            return Reply.json(m("result", 0));
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Playlist p : BackendServer.page(acct.playlists, r.i("page", 1), 20, 1)) {
            data.add(m("playlistID", String.valueOf(p.id), "name", p.name, "total", p.tracks.size(), "coverUrl", p.cover,
                    "defaultCoverUrl", defaultCover(p)));
        }
        return Reply.json(m("result", 0, "data", data));
    }

    private Reply playlistDetail(Req r) {
        Playlist p = playlist(find(r.accountNo()), r.p("playlistID"));
        if (p == null) {
            return Reply.json(m("result", 1, "massage", "歌单不存在"));
        }
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (long id : p.tracks) {
            Track t = cat.track(id);
            if (t != null) {
                tracks.add(cat.tracksInfo(t));
            }
        }
        return Reply.json(m("result", 0, "data", m("summary", m("name", p.name, "coverUrl", p.cover,
                "defaultCoverUrl", defaultCover(p)), "introduction", p.intro, "tracksInfo", tracks)));
    }

    private Reply createPlaylist(Req r) {
        Account acct = find(r.accountNo());
        String name = r.p("playlistName", "").trim();
        if (acct == null) {
            return Reply.json(result(-1, "请先登录"));
        }
        if (name.isEmpty() || name.length() > 30) {
            return Reply.json(result(1, "歌单名需为1到30个字"));
        }
        if (acct.playlists.stream().anyMatch(p -> p.name.equals(name))) {
            return Reply.json(result(2, "已有同名歌单"));
        }
        Playlist p = new Playlist(nextPlaylist++, name);
        acct.playlists.add(p);
        Map<String, Object> reply = result(0, "创建成功");
        reply.put("data", String.valueOf(p.id));
        return Reply.json(reply);
    }

    /** remove, name, intro, cover, add (track) or delete (track) on one of the account's playlists. */
    private Reply editPlaylist(Req r, String what) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.json(result(-1, "请先登录"));
        }
        Playlist p = playlist(acct, r.p("playlistID"));
        if (p == null) {
            return Reply.json(result(1, "歌单不存在"));
        }
        switch (what) {
            case "remove":
                acct.playlists.remove(p);
                return Reply.json(result(0, "已删除"));
            case "name": {
                String name = r.p("playlistName", "").trim();
                if (name.isEmpty() || name.length() > 30) {
                    return Reply.json(result(2, "歌单名需为1到30个字"));
                }
                p.name = name;
                return Reply.json(result(0, "已修改"));
            }
            case "intro":
                p.intro = r.p("playlistIntro", "").trim();
                return Reply.json(result(0, "已修改"));
            case "cover": {
                String data = r.p("playlistCoverBase64", "");
                data = data.substring(data.indexOf(',') + 1).replaceAll("\\s", "");
                try {
                    byte[] image = Base64.getDecoder().decode(data);
                    if (image.length == 0) {
                        return Reply.json(result(2, "没有收到图片"));
                    }
                    p.cover = server.media.store("cover-" + p.id, image);
                } catch (IllegalArgumentException e) {
                    return Reply.json(result(2, "图片数据无效"));
                }
                return Reply.json(result(0, "已修改"));
            }
            default:
                break;
        }
        Track t = cat.track(r.l("trackID", -1));
        if (t == null) {
            return Reply.json(result(3, "歌曲不存在"));
        }
        if ("delete".equals(what)) {
            return Reply.json(p.tracks.remove(t.id) ? result(0, "已删除") : result(4, "歌曲不在歌单中"));
        }
        if (Catalogue.best(t) == 4 && t.album.price > 0 && !acct.purchases.containsKey(t.album.id)) {
            return Reply.json(result(-1001, "24bit歌曲需先购买专辑"));
        }
        if (p.tracks.contains(t.id)) {
            return Reply.json(result(4, "歌曲已在歌单中"));
        }
        p.tracks.add(t.id);
        return Reply.json(result(0, "添加成功"));
    }

    private Reply allPlaylists(Req r) {
        Account acct = find(r.accountNo());
        List<Map<String, Object>> list = new ArrayList<>();
        if (acct != null) {
            for (Playlist p : acct.playlists) {
                list.add(m("playlistId", p.id, "name", p.name, "count", p.tracks.size(),
                        "imgurl", p.cover.isEmpty() ? defaultCover(p) : p.cover));
            }
        }
        return Reply.json(slice(list, r.i("start", 0), r.i("count", 20)));
    }

    private Reply playlistMusics(Req r) {
        Account acct = find(r.accountNo());
        Playlist p = playlist(acct, r.p("id"));
        if (p == null) {
            return Reply.missing("playlist " + r.p("id"));
        }
        return Reply.json(slice(musics(p.tracks), r.i("start", 0), r.i("count", 20)));
    }

    private Reply getPlaylist(Req r) {
        Playlist p = playlist(find(r.accountNo()), r.p("id"));
        if (p == null) {
            return Reply.missing("playlist " + r.p("id"));
        }
        return Reply.json(m("id", p.id, "playListId", p.id, "name", p.name, "type", p.kind, "albumId", p.albumId,
                "imgurl", p.cover.isEmpty() ? defaultCover(p) : p.cover, "count", p.tracks.size(),
                "introduction", p.intro, "accountno", r.accountNo(), "musics", musics(p.tracks)));
    }

    /** Keeps an album as a playlist of its tracks (the old way of collecting an album). */
    private Reply fromAlbum(Req r) {
        Account acct = find(r.accountNo());
        Album a = cat.album(r.l("albumId", -1));
        if (acct == null || a == null) {
            return Reply.json(m("playListId", "", "msg", acct == null ? "请先登录" : "专辑不存在"));
        }
        Playlist p = acct.playlists.stream().filter(x -> "album".equals(x.kind) && x.albumId == a.id).findFirst().orElse(null);
        if (p == null) {
            p = new Playlist(nextPlaylist++, r.p("name", a.cn_name));
            p.kind = "album";
            p.albumId = a.id;
            p.cover = r.p("img", "");
            for (Track t : cat.tracksOf(a)) {
                p.tracks.add(t.id);
            }
            acct.playlists.add(p);
        }
        if (!acct.collectedAlbums.contains(a.id)) {
            acct.collectedAlbums.add(a.id);
        }
        return Reply.json(m("playListId", String.valueOf(p.id)));
    }

    private boolean dropPlaylist(Req r, String idName) {
        Account acct = find(r.accountNo());
        Playlist p = playlist(acct, r.p(idName));
        if (p == null) {
            return false;
        }
        acct.playlists.remove(p);
        if ("album".equals(p.kind)) {
            acct.collectedAlbums.remove(p.albumId);
        }
        return true;
    }

    private Reply renamePlaylist(Req r) {
        Playlist p = playlist(find(r.accountNo()), r.p("playlistId"));
        String name = r.p("name", "").trim();
        if (p == null || name.isEmpty() || name.length() > 30) {
            return Reply.json(m("resultCode", false));
        }
        p.name = name;
        return Reply.json(m("resultCode", true));
    }

    private Reply deletePlaylistMusic(Req r) {
        Playlist p = playlist(find(r.accountNo()), r.p("playlistId"));
        return Reply.json(m("resultCode", p != null && p.tracks.remove(r.l("musicId", -1))));
    }

    // ---------------------------------------------------------------- comments

    private List<Comment> albumComments(long albumId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.albumId == albumId) {
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> commentView(Comment c) {
        Comment replied = null;
        for (Comment o : comments) {
            if (o.id == c.replyTo) {
                replied = o;
            }
        }
        return m("commentid", c.id, "customerName", c.name, "headimgurl", c.avatar, "content", c.content,
                "replyName", replied == null ? null : replied.name, "createTime", c.time);
    }

    /** New comments: newest first, pages from 0. Hot: by likes and replies, pages from 1. */
    private Reply comments(Req r, boolean hot) {
        long albumId = r.l("albumId", -1);
        if (cat.album(albumId) == null) {
            return Reply.json(m("result", 1, "commentNewList", new ArrayList<>(), "commentHotList", new ArrayList<>()));
        }
        List<Comment> list = newestFirst(albumComments(albumId));
        int page = r.i("page", hot ? 1 : 0), size = r.i("size", 20);
        List<Map<String, Object>> views = new ArrayList<>();
        if (hot) {
            list.removeIf(c -> c.likes + c.replies == 0);
            list.sort(Comparator.comparingInt((Comment c) -> c.likes + 2 * c.replies).reversed());
        }
        for (Comment c : BackendServer.page(list, page, size, hot ? 1 : 0)) {
            views.add(commentView(c));
        }
        return Reply.json(m("result", 0, "commentNewList", hot ? new ArrayList<>() : views,
                "commentHotList", hot ? views : new ArrayList<>()));
    }

    private Reply addComment(Req r) {
        Account acct = find(r.accountNo());
        long albumId = r.l("albumId", -1), replyId = r.l("replyid", 0);
        String content = r.p("content", "").trim();
        if (acct == null) {
            return Reply.json(m("result", 1, "msg", "请先登录"));
        }
        if (cat.album(albumId) == null) {
            return Reply.json(m("result", 4, "msg", "专辑不存在"));
        }
        if (content.isEmpty()) {
            return Reply.json(m("result", 2, "msg", "评论内容不能为空"));
        }
        if (content.length() > 150) {
            return Reply.json(m("result", 3, "msg", "评论不能超过150字"));
        }
        Comment replied = null;
        for (Comment o : comments) {
            if (o.id == replyId && o.albumId == albumId) {
                replied = o;
            }
        }
        if (replyId != 0 && replied == null) {
            return Reply.json(m("result", 5, "msg", "回复的评论不存在"));
        }
        Comment c = new Comment();
        c.id = nextComment++;
        c.albumId = albumId;
        c.accountNo = acct.no;
        c.replyTo = replyId;
        c.name = acct.displayName();
        c.avatar = acct.headimgurl;
        c.content = content;
        c.time = LocalDateTime.now().format(TIME);
        comments.add(c);
        if (replied != null) {
            replied.replies++;
        }
        return Reply.json(m("result", 0, "msg", "评论成功"));
    }

    // ---------------------------------------------------------------- shop

    private Reply shopLogin(Req r) {
        Account acct = find(r.accountNo());
        if (acct == null) {
            return Reply.json(m("code", -1, "msg", "请先登录"));
        }
        if (acct.shopToken == null) {
            acct.shopToken = Long.toHexString(BackendServer.RANDOM.nextLong() & Long.MAX_VALUE);
        }
        return Reply.json(m("code", 0, "data", m("access_token", acct.shopToken, "cookie_key", "open_cookie_" + acct.no,
                "cookie_value", acct.shopToken)));
    }

    private Reply shopLogout(Req r) {
        Account acct = find(r.accountNo());
        if (acct != null) {
            acct.shopToken = null;
        }
        return Reply.json(m("code", 0, "msg", acct == null ? "未登录" : "已退出"));
    }
}
