// Stand-in for the youth banner library 1.4 (not served by the registry): hears a click on a page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
