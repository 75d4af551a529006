package com.pelbeno.deutschlandradios;

/**
 * The screen the notification opens when the app is not the single-station one. This app plays a
 * single station, so the multi-station screen is that same screen.
 */
public class XMultiRadioMainActivity extends XSingleRadioMainActivity {
}
