package com.h2g.ultron.dailyvideo;

/**
 * HD Movies in a WebView; any page below the home page offers its video.
 */
public class HDMovies extends VideoSite {
    public HDMovies() {
        super("http://www.hdmovies.in/", "hdmovies\\.in/.+");
    }
}
