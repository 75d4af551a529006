/*
 * Builds a station from one JSON object. AbstractModel reads the id and name, and this class reads
 * the links, artwork and user agent, each an empty string when missing. Song and artist are the
 * only fields that change after construction; they are set from outside and joined by getMetaData.
 */
package com.pelbeno.deutschlandradios.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelbeno.deutschlandradios.ypylibs.model.AbstractModel;

import org.json.JSONObject;

public class RadioModel extends AbstractModel {
    private final String tags;
    private final String artWork;
    private final String linkRadio;
    private final String userAgent;
    private final String urlFacebook;
    private final String urlTwitter;
    private final String urlWebsite;
    private final String urlInstagram;
    private String song;
    private String artist;
    private boolean isCalculateCount;

    public RadioModel(JSONObject json) {
        super(json);
        this.tags = json.optString("tags");
        this.artWork = json.optString("art");
        this.linkRadio = json.optString("link_radio");
        this.userAgent = json.optString("user_agent");
        this.urlFacebook = json.optString("url_facebook");
        this.urlTwitter = json.optString("url_twitter");
        this.urlWebsite = json.optString("url_website");
        this.urlInstagram = json.optString("url_instagram");
    }

    public String getTags() {
        return tags;
    }

    /** A full URL as it is; a file name under the end point. */
    public String getArtWork(String urlEndPoint) {
        if (TextUtils.isEmpty(artWork) || artWork.startsWith("http")) return artWork;
        // No separator is added, so the end point must end with one: end point "E/" and art
        // "a.png" give "E/a.png". An empty art value comes back as it is.
        return urlEndPoint + artWork;
    }

    public String getLinkRadio(Context context) {
        // The context is not used; the stored link comes back unchanged.
        return linkRadio;
    }

    public String getUserAgentRadio() {
        return userAgent;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /** Song and artist on one line. */
    public String getMetaData() {
        // The song comes first: song "S" and artist "A" give "S - A". An empty or null artist
        // leaves just the song.
        return TextUtils.isEmpty(artist) ? song : song + " - " + artist;
    }

    public boolean isCalculateCount() {
        return isCalculateCount;
    }

    public void setCalculateCount(boolean calculateCount) {
        this.isCalculateCount = calculateCount;
    }
}
