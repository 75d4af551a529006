/*
 * Base of the app's screens, built around a fixed onCreate. It keeps the saved state, loads the
 * shared AppConfig and asks the subclass for its binding. It then shows the binding and lets the
 * subclass set up its toolbar. It runs the RTL hook only for right-to-left layouts, then calls
 * setUpScreen. onResume calls refreshScreen each time the screen comes back, and subclasses fill
 * the empty hooks. Playback commands reach YPYStreamService as started-service intents whose
 * action is the package name plus a suffix. The dialogs store each choice through
 * SleepTimerSettings before telling a running service.
 */
package com.pelbeno.deutschlandradios;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.viewbinding.ViewBinding;

import com.pelbeno.deutschlandradios.model.RadioModel;
import com.pelbeno.deutschlandradios.stream.service.YPYStreamService;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.BillingManager;
import unnamed.MemberLevels;
import unnamed.SleepTimerSettings;

/**
 * Base screen: creates the view binding, sets up the toolbar as the action bar and offers the
 * shared helpers (service actions, dialogs, sharing) that the radio screens use.
 */
public abstract class XRadioFragmentActivity<T extends ViewBinding> extends Activity {
    public T viewBinding;
    public View rootLayout;
    /**
     * Set before createBinding, so createBinding, initToolbar and the later hooks can already read
     * the app's data.
     */
    public AppConfig dataManager;
    public Bundle savedState;

    /**
     * Non-null exactly while a callback is registered. checkAppState uses it to register at most
     * once and to know what to unregister.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        dataManager = AppConfig.getInstance(this);
        // setContentView must follow the binding, and initToolbar must follow setContentView,
        // since the toolbar is a view inside the bound layout.
        viewBinding = createBinding();
        setContentView(viewBinding.getRoot());
        initToolbar();
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            setUpRtlLayout();
        }
        setUpScreen();
    }

    protected abstract T createBinding();

    protected abstract void initToolbar();

    @Override
    protected void onResume() {
        super.onResume();
        refreshScreen();
    }

    @Override
    public void onBackPressed() {
        onExitApp();
    }

    public void onExitApp() {
        finish();
    }

    public void setUpExtras() {
    }

    public void setUpRtlLayout() {
    }

    public void setUpScreen() {
    }

    public void refreshScreen() {
    }

    public void prepareLayout() {
        rootLayout = viewBinding.getRoot();
    }

    public void setUpToolbar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void setUpActionBar(boolean isShow) {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) return;
        if (isShow) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    public void setNavigationMode(int mode) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(mode != 0);
    }

    public void setActionBarTitle(int titleId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setTitle(titleId);
    }

    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by class name against the running services the platform reports;
        // Integer.MAX_VALUE asks for all of them.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (YPYStreamService.class.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public void sendMusicAction(String actionSuffix) {
        Intent intent = new Intent(this, YPYStreamService.class);
        // The action is the package name followed by the suffix. startService also starts a
        // stopped service, which is why the callers here check isServiceRunning first.
        intent.setAction(getPackageName() + actionSuffix);
        startService(intent);
    }

    /**
     * Watches the network while the app runs, so that a lost connection reaches the service as
     * ACTION_CONNECTION_LOST; stops watching once the app no longer runs.
     */
    public void checkAppState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean running = SleepTimerSettings.isRunning(this);
        if (running && networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    // Forwards the loss only when the service already runs, so a network drop
                    // never starts the service.
                    if (isServiceRunning()) sendMusicAction(".action.ACTION_CONNECTION_LOST");
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (!running && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    public void showToast(int resId) {
        showToastMessage(getString(resId));
    }

    public void showToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public String formatTime(long millis) {
        // Integer division drops the milliseconds, and hours appear only from one hour up. For
        // example, 3,725,000 ms is 3725 s and 1 hour, giving "01:02:05", while 125,000 ms gives
        // "02:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void openWebUrl(String title, String url) {
        WebView webView = new WebView(this);
        webView.loadUrl(url);
        new AlertDialog.Builder(this).setTitle(title).setView(webView).show();
    }

    public void shareRadio(RadioModel model) {
        if (model == null) return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, model.getName() + "\n" + model.getLinkRadio(this));
        startActivity(Intent.createChooser(share, getString(R.string.title_menu_share)));
    }

    public boolean isPremiumMember() {
        // The stored default 0 means no membership; any level from 1 up counts.
        return SleepTimerSettings.getMemberLevel(this) > 0;
    }

    public void showSleepModeDialog() {
        String[] items = getResources().getStringArray(R.array.array_sleep_minutes);
        // Every item after the first must be a plain integer string, since it goes through
        // Integer.parseInt. The minutes are stored first, and only then does a running service get
        // ACTION_UPDATE_SLEEP_MODE.
        new AlertDialog.Builder(this).setTitle(R.string.title_sleep_mode).setItems(items, (dialog, which) -> {
            // The first item is "off"; the others are minutes.
            SleepTimerSettings.setSleepMinutes(this, which == 0 ? 0 : Integer.parseInt(items[which]));
            if (isServiceRunning()) sendMusicAction(".action.ACTION_UPDATE_SLEEP_MODE");
        }).show();
    }

    public void showMembershipDialog() {
        // Levels start at 1, so level n is dialog index n - 1. The default level 0 gives -1, which
        // leaves no item checked.
        int checked = SleepTimerSettings.getMemberLevel(this) - 1;
        new AlertDialog.Builder(this).setTitle(R.string.title_remove_ads).setSingleChoiceItems(R.array.array_members, checked, (dialog, which) -> {
            dialog.dismiss();
            // Only a purchase call that returns true stores the level. invalidateOptionsMenu then
            // makes the menu rebuild for it.
            if (BillingManager.purchase(this, MemberLevels.LEVELS[which])) {
                SleepTimerSettings.setMemberLevel(this, MemberLevels.LEVELS[which]);
                invalidateOptionsMenu();
            } else {
                showToast(R.string.info_not_bought);
            }
        }).show();
    }
}
