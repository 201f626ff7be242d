/*
 * Downloads a web page and pulls a title, description and cover image out of the HTML text with
 * regular expressions, not a parser. The constructor starts the request. When the text arrives,
 * parse fills the three fields, and the callback reports success if a title or a cover was found.
 * The fields stay null until then, so the content getters mean something only after the callback.
 */
package com.lannero.music.interf.impl;

import android.text.TextUtils;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.interf.IParseHtml;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Fetches a web article and reads its title, description and cover image from the page's
 * Open Graph tags, falling back to &lt;title&gt;, the description meta tag and the first image.
 * The callback arrives on the main thread. An empty url fetches nothing and calls nothing back.
 */
public class ParseHtmlImpl implements IParseHtml {

    /**
     * Passed to OnParseError when the failure arrives with code 0.
     */
    public static final int ERROR_NETWORK = -1;
    /**
     * Passed when the page loaded but gave neither a title nor a cover; a description alone does
     * not count.
     */
    public static final int ERROR_NO_CONTENT = -2;

    /**
     * Matches one whole meta tag; attr then reads its attributes, in any order.
     */
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Lazy and DOTALL, so a title that spans lines is taken up to the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Takes the first img tag that has data-src or src, whichever comes first in it; unquoted
     * values are not matched.
     */
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*?(?:data-src|src)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public interface OnParseCallBack {
        void onSucess();

        void OnParseError(int errcode, String msg);
    }

    private final String sourceUrl;
    private String title;
    private String description;
    private String coverImage;

    public ParseHtmlImpl(String url, final OnParseCallBack callBack) {
        this.sourceUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The tag is the url with a fixed prefix, so two objects for the same page share a tag.
        OkHttpClientManager.stringGetRequest(url, "parseHtml" + url, new OkHttpClientManager.StringResultCallBack() {
            @Override
            public void onResponse(Call call, String response) {
                // A null body is parsed as empty text, which leaves every field null and reports
                // ERROR_NO_CONTENT.
                parse(response == null ? "" : response);
                if (callBack == null) {
                    return;
                }
                if (title != null || coverImage != null) {
                    callBack.onSucess();
                } else {
                    callBack.OnParseError(ERROR_NO_CONTENT, "no title or image in " + sourceUrl);
                }
            }

            @Override
            public void onError(Call call, Exception e, int code) {
                if (callBack != null) {
                    // A non-zero code, such as an HTTP 404, is passed on unchanged; a null
                    // exception gives an empty message.
                    callBack.OnParseError(code == 0 ? ERROR_NETWORK : code, e == null ? "" : e.getMessage());
                }
            }
        });
    }

    /**
     * Overwrites all three fields on every call. A fallback runs only when the Open Graph value is
     * missing or blank.
     */
    void parse(String html) {
        title = meta(html, "og:title");
        description = meta(html, "og:description");
        coverImage = meta(html, "og:image");
        if (title == null) {
            Matcher m = TITLE.matcher(html);
            if (m.find()) {
                title = clean(m.group(1));
            }
        }
        if (description == null) {
            description = meta(html, "description");
        }
        if (coverImage == null) {
            Matcher m = IMG.matcher(html);
            if (m.find()) {
                coverImage = clean(m.group(1));
            }
        }
        if (coverImage != null) {
            try {
                // A relative cover is resolved against the page: "img/c.jpg" on a page at
                // "/a/b.html" becomes "/a/img/c.jpg" on the same host.
                coverImage = URI.create(sourceUrl).resolve(coverImage).toString();
            } catch (IllegalArgumentException ignored) {
                // an unparsable address is kept as the page wrote it
            }
        }
    }

    /**
     * The content of the first meta tag whose property or name is key, or null.
     */
    private static String meta(String html, String key) {
        // The first meta tag whose key matches decides, even when its content is missing or blank;
        // later tags with the same key are never looked at.
        Matcher m = META.matcher(html);
        while (m.find()) {
            String tag = m.group();
            String name = attr(tag, "property");
            // name is read only when the tag has no property, so a tag with a different property
            // is skipped even if its name matches.
            if (name == null) {
                name = attr(tag, "name");
            }
            if (key.equalsIgnoreCase(name)) {
                return clean(attr(tag, "content"));
            }
        }
        return null;
    }

    private static String attr(String tag, String name) {
        // The leading whitespace keeps "data-content" from matching "content". Group 2 holds a
        // double-quoted value and group 3 a single-quoted one.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String clean(String s) {
        if (s == null) {
            return null;
        }
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and is not decoded twice.
        s = s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&nbsp;", " ").replace("&amp;", "&").trim();
        // Blank text counts as absent, which lets parse fall back to the next source.
        return s.isEmpty() ? null : s;
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * This getter and the two below return null until a response has been parsed.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCoverImage() {
        return coverImage;
    }
}
