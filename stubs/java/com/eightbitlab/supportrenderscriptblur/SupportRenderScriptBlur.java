// Stand-in for SupportRenderScriptBlur (not served by the registry; its RenderScript support needs native
// libraries). A renderer, so a plain stand-in: it holds no RenderScript and gives bitmaps back unblurred.
package com.eightbitlab.supportrenderscriptblur;

import android.content.Context;
import android.graphics.Bitmap;

import eightbitlab.com.blurview.BlurAlgorithm;

public class SupportRenderScriptBlur implements BlurAlgorithm {

    public SupportRenderScriptBlur(Context context) {
    }

    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        return bitmap;
    }

    public void destroy() {
        // Holds nothing to release.
    }
}
