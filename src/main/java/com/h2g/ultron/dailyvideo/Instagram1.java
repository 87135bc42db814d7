package com.h2g.ultron.dailyvideo;

/**
 * Instagram in a WebView; a post's page (instagram.com/p/...) offers its video.
 */
public class Instagram1 extends VideoSite {
    public Instagram1() {
        super("https://www.instagram.com/", "instagram\\.com/p/");
    }
}
