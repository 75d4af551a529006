/*
 * Loads the bundled app data once per process and serves it to every screen. getInstance builds
 * the single instance from the application context. The constructor parses the config, the UI
 * config and the stations, in that order.
 */
package unnamed;

import android.content.Context;

import com.pelbeno.deutschlandradios.model.ConfigureModel;
import com.pelbeno.deutschlandradios.model.RadioModel;
import com.pelbeno.deutschlandradios.model.UIConfigModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/** The app's data, read once from assets/app_data.json: config, UI config and the stations. */
public class AppConfig {
    private static AppConfig instance;

    private ConfigureModel configureModel;
    private UIConfigModel uiConfigModel;
    private final ArrayList<RadioModel> radios = new ArrayList<>();
    private String coverArtSetting;
    private boolean isSingleRadio;

    private AppConfig(Context context) {
        try (InputStream in = context.getAssets().open("app_data.json")) {
            JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject config = data.getJSONObject("config");
            configureModel = new ConfigureModel(config);
            coverArtSetting = config.optString("cover_art_search");
            isSingleRadio = config.optBoolean("single_radio");
            uiConfigModel = new UIConfigModel(data.getJSONObject("ui_config"));
            JSONArray stations = data.getJSONArray("radios");
            for (int i = 0; i < stations.length(); i++) {
                radios.add(new RadioModel(stations.getJSONObject(i)));
            }
        } catch (Exception ex) {
            // The failure is only logged and never retried, since the instance is kept. What was
            // parsed before it stays, and the rest stays null or empty; for example, a missing
            // ui_config leaves the UI config null and the station list empty.
            ex.printStackTrace();
        }
    }

    public static synchronized AppConfig getInstance(Context context) {
        // Using the application context keeps the singleton from holding an activity.
        if (instance == null) instance = new AppConfig(context.getApplicationContext());
        return instance;
    }

    public ConfigureModel getConfigureModel() {
        return configureModel;
    }

    public UIConfigModel getUIConfigModel() {
        return uiConfigModel;
    }

    public RadioModel getSingleRadioModel() {
        // The first station, or null when none were read.
        return radios.isEmpty() ? null : radios.get(0);
    }

    /** The station list; this app has one list, whatever the type asked for. */
    public ArrayList<RadioModel> getListData(int type) {
        // Returns the shared list itself, not a copy, so a caller's change is seen everywhere.
        return radios;
    }

    /** The cover-art search address; empty turns the look-ups off. */
    public String getCoverArtSetting() {
        return coverArtSetting;
    }

    public boolean isSingleRadio() {
        return isSingleRadio;
    }
}
