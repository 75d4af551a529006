/*
 * Makes blocking HTTP GET requests and parses their bodies as JSON. Both public methods turn any
 * failure into null, so callers must run them off the main thread and handle null.
 */
package unnamed;

import android.text.TextUtils;

import com.pelbeno.deutschlandradios.ypylibs.model.ResultModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Requests to the station API and to the cover-art search. */
public class ApiClient {

    /** Sends a station's count change; the API's answer, or null when the request fails. */
    public static <T> ResultModel<T> updateCount(String urlEndPoint, String apiKey, long radioId, String type, int delta) {
        try {
            // Only the API key is URL-encoded. Id 7, type "t" and delta 1 end the query with
            // "&id=7&type=t&value=1".
            String url = urlEndPoint + "api/count?api_key=" + URLEncoder.encode(apiKey, "UTF-8") + "&id=" + radioId + "&type=" + type + "&value=" + delta;
            return new ResultModel<>(new JSONObject(download(url)));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** The artwork URL of the search's first match for "artist song", or null. */
    public static String getCoverArtUrl(String song, String artist, String setting) {
        if (TextUtils.isEmpty(setting)) return null;
        try {
            // Null parts become empty and the joined term is trimmed. Artist "A" and song "B"
            // search for "A B", and a null artist searches for the song alone.
            String term = ((artist != null ? artist : "") + " " + (song != null ? song : "")).trim();
            JSONArray results = new JSONObject(download(setting + URLEncoder.encode(term, "UTF-8"))).getJSONArray("results");
            return results.length() > 0 ? results.getJSONObject(0).optString("artworkUrl", null) : null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Codes from 400 up read the error stream, so an error body can still be parsed. The \A
        // delimiter makes next() return the whole body, and an empty body throws instead.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}
