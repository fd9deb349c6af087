/*
 * Jspoon target that holds the src of the page's .img-responsive image.
 */
package com.syvalin.zoominstagrampp;

import pl.droidsonroids.jspoon.annotation.Selector;

public class ProfileImageHolder {

    @Selector(attr = "src", value = ".img-responsive")
    String imageUrl;
}
