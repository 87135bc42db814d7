package com.h2g.ultron.dailyvideo;

/**
 * DailyTube in a WebView; any page below the home page offers its video.
 */
public class Dailytube extends VideoSite {
    public Dailytube() {
        super("http://www.dailytube.in/", "dailytube\\.in/.+");
    }
}
