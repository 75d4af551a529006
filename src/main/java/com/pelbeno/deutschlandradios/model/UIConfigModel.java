/*
 * Reads the player layout number and the full-background flag from the UI config. A missing
 * ui_player gives 6, and a missing is_full_bg gives 0.
 */
package com.pelbeno.deutschlandradios.model;

import org.json.JSONObject;

public class UIConfigModel {
    private final int uiPlayer;
    private final int isFullBg;

    public UIConfigModel(JSONObject json) {
        this.uiPlayer = json.optInt("ui_player", 6);
        this.isFullBg = json.optInt("is_full_bg");
    }

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getIsFullBg() {
        return isFullBg;
    }
}
