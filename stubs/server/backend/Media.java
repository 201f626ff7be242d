/*
 * Backend stand-in: media and pages. Audio is a short tone the server makes (a WAV file, served
 * under the track's .mp3/.flac names): 16-bit for MP3 and 16-bit FLAC, 24-bit for 24-bit FLAC, a
 * shorter one for previews; MV addresses serve a tone too. Streams check the account's rights:
 * an MP3 listen address redirects to a file address (or to the preview), a FLAC address answers
 * the audio itself, or a storage record (JSON) when signed, or 608 without the right. Images are
 * small generated PNGs (GIF for .gif), any /img/... path with any @!NNN suffix; uploaded avatars and
 * covers are kept. Also the web pages: news, album articles, the update page and the share pages.
 */
package backend;

import backend.Accounts.Account;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Catalogue.Album;
import backend.Catalogue.Track;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static backend.BackendServer.esc;
import static backend.BackendServer.m;

final class Media {
    private static final Pattern TRACK_FILE = Pattern.compile("/media/(listen|preview|flac|lyric)/(\\d+)\\.\\w+");
    private static final Pattern DOWNLOAD = Pattern.compile("/media/dl/(\\w+)/(\\d+)\\.\\w+");
    private static final Pattern FILE = Pattern.compile("/media/file/(\\d+)-(\\d)-(\\w+)\\.\\w+");
    private static final Pattern MV = Pattern.compile("/media/mv/(\\d+)\\.mp4");
    private static final Pattern ID_PAGE = Pattern.compile("/web/(news|article)/(\\d+)");
    private static final int NO_ACCESS = 608;

    private final BackendServer server;
    private final Catalogue cat;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Long, Integer> plays = new HashMap<>();
    private int nextUpload = 1;

    Media(BackendServer server) {
        this.server = server;
        this.cat = server.cat;
    }

    void register(Map<String, Route> routes) {
        routes.put("/web/update", r -> Reply.html("版本更新", "<p>当前最新版本 " + esc(cat.d.version.currentVersion)
                + "。</p><p>" + esc(cat.d.version.updateContent) + "</p>"));
        routes.put("/share/album", this::shareAlbum);
        routes.put("/share/track", this::shareTrack);
    }

    // ---------------------------------------------------------------- addresses

    private static String ext(int category) {
        return category == 1 ? "mp3" : "flac";
    }

    String listenUrl(Track t) {
        return server.abs("/media/listen/" + t.id + ".mp3");
    }

    String testUrl(Track t) {
        return server.abs("/media/preview/" + t.id + ".mp3");
    }

    String playUrl(Track t) {
        return server.abs("/media/flac/" + t.id + "." + ext(Catalogue.best(t)));
    }

    /** Carries the account's media key, as the download engine sends no account of its own. */
    String downloadUrl(Track t, Account acct) {
        return server.abs("/media/dl/" + (acct == null ? "guest" : acct.mediaKey) + "/" + t.id + "." + ext(Catalogue.best(t)));
    }

    String lyricUrl(Track t) {
        return server.abs("/media/lyric/" + t.id + ".lrc");
    }

    String mvUrl(long id) {
        return server.abs("/media/mv/" + id + ".mp4");
    }

    private String sig(long trackId, int category) {
        return BackendServer.md5(server.secret + ":" + trackId + ":" + category).substring(0, 16);
    }

    private String fileUrl(Track t, int category) {
        return server.abs("/media/file/" + t.id + "-" + category + "-" + sig(t.id, category) + "." + ext(category));
    }

    int plays(long trackId) {
        return plays.getOrDefault(trackId, 0);
    }

    /** Keeps an uploaded image and answers its address. */
    String store(String prefix, byte[] image) {
        String key = prefix + "-" + nextUpload++ + ".img";
        uploads.put(key, image);
        return server.abs("/img/upload/" + key);
    }

    // ---------------------------------------------------------------- rights

    /** Whether the account may have the track in this format (1 MP3, 2 16-bit, 4 24-bit FLAC). */
    private static boolean allowed(Account a, Track t, int category) {
        boolean bought = a != null && a.purchases.containsKey(t.album.id);
        boolean granted = a != null && a.grants.contains(t.id);
        if (!Catalogue.published(t) && !bought) {
            return false;
        }
        switch (category) {
            case 1:
                return true;
            case 2:
                return bought || granted || Money.vip(a);
            default:
                return bought || granted || t.album.price <= 0;
        }
    }

    // ---------------------------------------------------------------- serving

    /** Media, images and pages by path prefix; null for an unknown path. */
    Reply serve(Req r) {
        String path = r.path;
        if (path.startsWith("/img/")) {
            return image(path);
        }
        Matcher id = ID_PAGE.matcher(path);
        if (id.matches()) {
            return "news".equals(id.group(1)) ? newsPage(Long.parseLong(id.group(2))) : articlePage(Long.parseLong(id.group(2)));
        }
        Matcher file = FILE.matcher(path);
        if (file.matches()) {
            Track t = cat.track(Long.parseLong(file.group(1)));
            int category = Integer.parseInt(file.group(2));
            if (t == null || !sig(t.id, category).equals(file.group(3))) {
                return Reply.json(403, m("result", -1, "msg", "invalid file address"));
            }
            return audio(r, audioBytes(t, category));
        }
        Matcher mv = MV.matcher(path);
        if (mv.matches()) {
            Catalogue.Mv video = cat.mv(Long.parseLong(mv.group(1)));
            return video == null ? Reply.missing("mv " + mv.group(1)) : audio(r, tone(6000, 16, 330 + video.id % 7 * 40));
        }
        Matcher dl = DOWNLOAD.matcher(path);
        Matcher track = TRACK_FILE.matcher(path);
        if (!dl.matches() && !track.matches()) {
            return null;
        }
        Track t = cat.track(Long.parseLong(dl.matches() ? dl.group(2) : track.group(2)));
        if (t == null) {
            return Reply.missing("track " + (dl.matches() ? dl.group(2) : track.group(2)));
        }
        synchronized (server.lock) {
            if (dl.matches()) {
                Account a = "guest".equals(dl.group(1)) ? null : server.accounts.byMediaKey(dl.group(1));
                return flac(r, t, a);
            }
            switch (track.group(1)) {
                case "listen":
                    return listen(r, t);
                case "preview":
                    return audio(r, audioBytes(t, 0));
                case "flac":
                    return flac(r, t, server.accounts.find(r.accountNo()));
                default:
                    String lyric = t.lyric == null ? null : cat.d.lyrics.get(t.lyric);
                    return lyric == null ? Reply.missing("lyric of track " + t.id) : Reply.text("text/plain", lyric);
            }
        }
    }

    /**
     * The MP3 listen address. With download=1 it answers the file (and notes the download);
     * otherwise it redirects to the file, or to the preview when the account has no right to it.
     */
    private Reply listen(Req r, Track t) {
        Account a = server.accounts.find(r.accountNo());
        boolean ok = allowed(a, t, 1);
        if ("1".equals(r.p("download"))) {
            if (!ok) {
                return Reply.json(403, m("result", -1, "msg", "no right to download this track"));
            }
            if (a != null && "GET".equals(r.method)) {
                server.accounts.recordDownload(a, t, 1);
            }
            return audio(r, audioBytes(t, 1));
        }
        if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
            plays.merge(t.id, 1, Integer::sum);
        }
        return Reply.redirect(ok ? fileUrl(t, 1) : testUrl(t));
    }

    /**
     * A FLAC (or an MP3-only track's) address: the audio itself, or with a sign the storage record
     * {url, play} naming the file; 608 without the right.
     */
    private Reply flac(Req r, Track t, Account a) {
        int category = Catalogue.best(t);
        boolean signed = r.query.containsKey("sign");
        if (signed) {
            if (!r.signedOk()) {
                return Reply.json(403, m("result", -1, "msg", "签名无效"));
            }
            a = server.accounts.find(r.query.get("accountNo"));
        }
        if (!allowed(a, t, category)) {
            return Reply.json(NO_ACCESS, m("result", NO_ACCESS, "msg", "没有权限播放该音质"));
        }
        if (signed) {
            String url = fileUrl(t, category);
            return Reply.json(m("url", url, "play", url, "authorization", "", "date", "", "securitytoken", ""));
        }
        return audio(r, audioBytes(t, category));
    }

    /** The bytes, or the asked range of them (the download engine resumes with Range). */
    private static Reply audio(Req r, byte[] data) {
        String type = "audio/wav";
        String range = r.header("Range");
        Reply reply;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] bounds = range.substring(6).split("-", -1);
            long start = bounds[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(bounds[1])) : Long.parseLong(bounds[0]);
            long end = bounds[0].isEmpty() || bounds[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(bounds[1]));
            if (start >= data.length || start > end) {
                reply = Reply.bytes(416, null, null);
                reply.headers.put("Content-Range", "bytes */" + data.length);
                return reply;
            }
            reply = Reply.bytes(206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        } else {
            reply = Reply.bytes(200, type, data);
        }
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    // ---------------------------------------------------------------- generated media

    /** category 0 is the preview; each track has its own pitch. */
    private byte[] audioBytes(Track t, int category) {
        double freq = 220 + t.id % 24 * 20;
        return cache.computeIfAbsent(t.id + "-" + category,
                k -> tone(category == 0 ? 200 : 500, category == 4 ? 24 : 16, freq));
    }

    /** A mono 8 kHz WAV sine tone of the given length and sample size. */
    static byte[] tone(int millis, int bits, double freq) {
        int rate = 8000, samples = rate * millis / 1000, width = bits / 8;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * width).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * width).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * width).putShort((short) width).putShort((short) bits);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * width);
        double max = (1 << (bits - 1)) - 1;
        for (int i = 0; i < samples; i++) {
            int v = (int) (Math.sin(2 * Math.PI * freq * i / rate) * max * 0.3);
            for (int k = 0; k < width; k++) {
                b.put((byte) (v >> (8 * k)));
            }
        }
        return b.array();
    }

    private Reply image(String path) {
        int suffix = path.indexOf("@!");
        String name = suffix < 0 ? path : path.substring(0, suffix);
        if (name.startsWith("/img/upload/")) {
            byte[] stored;
            synchronized (server.lock) {
                stored = uploads.get(name.substring(12));
            }
            if (stored != null) {
                return Reply.bytes(200, sniff(stored), stored);
            }
        }
        int color = name.hashCode() & 0xffffff | 0x404040;
        if (name.endsWith(".gif")) {
            return Reply.bytes(200, "image/gif", cache.computeIfAbsent("gif" + name, k -> gif(color)));
        }
        return Reply.bytes(200, "image/png", cache.computeIfAbsent("png" + name, k -> png(48, 48, color)));
    }

    private static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            return "image/png";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') {
            return "image/gif";
        }
        return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
    }

    /** An RGB PNG in one colour with a darker border. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean edge = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                    int c = edge ? (rgb >> 1) & 0x7f7f7f : rgb;
                    raw.write(c >> 16);
                    raw.write(c >> 8 & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                    .put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A 1x1 GIF in one colour. */
    static byte[] gif(int rgb) {
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
    }

    // ---------------------------------------------------------------- pages

    private Reply newsPage(long id) {
        for (Catalogue.News n : cat.d.news) {
            if (n.id == id) {
                return Reply.html(n.title, "<p><img src=\"" + esc(server.abs(n.pic)) + "\" width=\"100%\"></p><p>"
                        + esc(n.source) + " " + esc(n.date) + "</p><p>" + esc(n.body) + "</p>");
            }
        }
        return Reply.missing("news " + id);
    }

    /** The magazine page an album's reference points at (title, description and cover meta). */
    private Reply articlePage(long albumId) {
        Album a = cat.album(albumId);
        if (a == null) {
            return Reply.missing("article " + albumId);
        }
        String title = esc(a.cn_name + " 录音手记");
        return Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta name=\"description\" content=\"" + esc(a.intro) + "\"><meta property=\"og:image\" content=\""
                + esc(cat.albumImg(a)) + "\"></head><body><h3>" + title + "</h3><p>" + esc(a.intro) + "</p></body></html>");
    }

    private Reply shareAlbum(Req r) {
        Album a = cat.album(r.l("id", -1));
        if (a == null) {
            return Reply.missing("album " + r.p("id"));
        }
        StringBuilder list = new StringBuilder("<ol>");
        for (Track t : cat.tracksOf(a)) {
            list.append("<li>").append(esc(t.name)).append(" <small>").append(esc(t.time)).append("</small></li>");
        }
        return Reply.html(a.cn_name, "<p><img src=\"" + esc(cat.albumImg(a) + "@!250") + "\"></p><p>" + esc(cat.artistName(a))
                + " · " + esc(Catalogue.technology(a)) + "</p><p>" + esc(a.intro) + "</p>" + list + "</ol><p>在澜诺音乐中收听完整专辑。</p>");
    }

    private Reply shareTrack(Req r) {
        Track t = cat.track(r.l("id", -1));
        if (t == null || (r.p("albumId") != null && r.l("albumId", -1) != t.album.id)) {
            return Reply.missing("track " + r.p("id") + " of album " + r.p("albumId"));
        }
        return Reply.html(t.name, "<p><img src=\"" + esc(cat.albumImg(t.album) + "@!250") + "\"></p><p>" + esc(cat.artistName(t.album))
                + " · 《" + esc(t.album.cn_name) + "》</p><p><audio controls src=\"" + esc(testUrl(t)) + "\"></audio></p>"
                + "<p><a href=\"" + esc(server.abs("/share/album?id=" + t.album.id)) + "\">查看专辑</a></p>");
    }
}
