package com.syvalin.zoominstagrampp;

import i.a.a.m.b_2;

/**
 * Target of the page parsing in ImageViewActivity.loadPreview, which reads imageUrl.
 */
public class ProfileImageHolder {

    @b_2(attr = "src", value = ".img-responsive")
    String imageUrl;
}
