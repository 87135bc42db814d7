package com.h2g.ultron.dailyvideo;

/**
 * Free HD in a WebView; any page below the home page offers its video.
 */
public class FreeHD extends VideoSite {
    public FreeHD() {
        super("http://www.freehd.in/", "freehd\\.in/.+");
    }
}
