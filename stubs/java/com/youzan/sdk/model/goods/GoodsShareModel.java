// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): what a shop page shares: title,
// description, link and image.
package com.youzan.sdk.model.goods;

import org.json.JSONObject;

public class GoodsShareModel {

    private final String title;
    private final String desc;
    private final String link;
    private final String imgUrl;

    public GoodsShareModel(JSONObject json) {
        title = json.optString("title");
        desc = json.optString("desc");
        link = json.optString("link");
        imgUrl = json.optString("img_url");
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
