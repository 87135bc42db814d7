package com.h2g.ultron.dailyvideo;

/**
 * Metacafe in a WebView; a watch page (metacafe.com/watch/...) offers its video.
 */
public class Metacafe extends VideoSite {
    public Metacafe() {
        super("http://www.metacafe.com/", "metacafe\\.com/watch/");
    }
}
