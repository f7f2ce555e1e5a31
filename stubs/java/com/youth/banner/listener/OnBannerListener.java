package com.youth.banner.listener;

/**
 * Stand-in for the youth5201314 Banner 1.x library (not served by the Maven repository).
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
