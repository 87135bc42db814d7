package com.h2g.ultron.dailyvideo;

/**
 * Any web page in a WebView; any page with an mp4 video offers it.
 */
public class MP4Video extends VideoSite {
    public MP4Video() {
        super("https://www.google.com/", "^https?://");
    }
}
