package com.h2g.ultron.dailyvideo;

/**
 * Mr Popat in a WebView; any page below the home page offers its video.
 */
public class MrPopat extends VideoSite {
    public MrPopat() {
        super("http://www.mrpopat.in/", "mrpopat\\.in/.+");
    }
}
