package com.h2g.ultron.dailyvideo;

/**
 * Vine in a WebView; a vine's page (vine.co/v/...) offers its video.
 */
public class Vine extends VideoSite {
    public Vine() {
        super("https://vine.co/", "vine\\.co/v/");
    }
}
