package com.h2g.ultron.dailyvideo;

/**
 * Vimeo in a WebView; a video's page (vimeo.com/<number>) offers its video.
 */
public class Vimeo1 extends VideoSite {
    public Vimeo1() {
        super("https://vimeo.com/", "vimeo\\.com/\\d+");
    }
}
