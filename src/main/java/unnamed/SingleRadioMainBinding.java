/*
 * Binds the single-station screen's views by ID once, at inflation. The outer binding holds the
 * toolbar and the full-screen background, and ContentBinding holds everything under layout_bg.
 * Screens read the public fields instead of calling findViewById themselves. getRoot gives the
 * view to pass to setContentView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.pelbeno.deutschlandradios.R;
import com.warkiz.widget.IndicatorSeekBar;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * View binding of layout/single_radio_main.xml, written by hand as this build has no binding
 * generator.
 */
public class SingleRadioMainBinding implements ViewBinding {
    /**
     * The layout's root must be a LinearLayout; inflate casts it and fails otherwise.
     */
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final ImageView imgFullBg;
    public final View layoutFullBg;
    public final ContentBinding content;

    /**
     * Private, so inflate is the only way to build one. Every field is looked up once here, and an
     * ID missing from the layout leaves its field null.
     */
    private SingleRadioMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // An android.widget.Toolbar, the type that setActionBar in the base activity takes.
        toolbar = rootView.findViewById(R.id.toolbar);
        imgFullBg = rootView.findViewById(R.id.img_full_bg);
        layoutFullBg = rootView.findViewById(R.id.layout_full_bg);
        // The content views are searched only under layout_bg, so they must sit inside it.
        content = new ContentBinding(rootView.findViewById(R.id.layout_bg));
    }

    public static SingleRadioMainBinding inflate(LayoutInflater inflater) {
        // Inflating with no parent and without attaching leaves the caller to place the root, as
        // setContentView does.
        return new SingleRadioMainBinding((LinearLayout) inflater.inflate(R.layout.single_radio_main, null, false));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** The screen's content: player, volume bar and social buttons. */
    public static class ContentBinding implements ViewBinding {
        private final View rootView;
        public final View layoutBg;
        public final IndicatorSeekBar seekBarVolume;
        public final ImageView imgVolumeDown;
        public final ImageView imgVolumeUp;
        public final EqualizerView equalizer;
        public final ImageButton fbPlay;
        public final Button btnFacebook;
        public final Button btnInstagram;
        public final Button btnTwitter;
        public final Button btnWebsite;
        public final Button btnShare;
        public final View layoutFacebook;
        public final View layoutInstagram;
        public final View layoutTwitter;
        public final View layoutWebsite;
        public final TextView tvSleepTimer;
        public final ImageView imgCover;
        public final View layoutPlay;
        public final ContentLoadingProgressBar progressLoading;
        public final TextView tvTitle;
        public final TextView tvArtist;

        /**
         * Package-private: only the outer binding creates it, from the layout_bg view.
         */
        ContentBinding(View rootView) {
            this.rootView = rootView;
            // The root and layoutBg are the same view, the layout_bg container.
            layoutBg = rootView;
            // The seek bar and the equalizer are library widget classes. The layout must declare
            // those exact classes, or these implicit casts throw.
            seekBarVolume = rootView.findViewById(R.id.seek_bar_volume);
            imgVolumeDown = rootView.findViewById(R.id.img_volume_down);
            imgVolumeUp = rootView.findViewById(R.id.img_volume_up);
            equalizer = rootView.findViewById(R.id.equalizer);
            fbPlay = rootView.findViewById(R.id.fb_play);
            btnFacebook = rootView.findViewById(R.id.btn_facebook);
            btnInstagram = rootView.findViewById(R.id.btn_instagram);
            btnTwitter = rootView.findViewById(R.id.btn_twitter);
            btnWebsite = rootView.findViewById(R.id.btn_website);
            btnShare = rootView.findViewById(R.id.btn_share);
            layoutFacebook = rootView.findViewById(R.id.layout_facebook);
            layoutInstagram = rootView.findViewById(R.id.layout_instagram);
            layoutTwitter = rootView.findViewById(R.id.layout_twitter);
            layoutWebsite = rootView.findViewById(R.id.layout_website);
            tvSleepTimer = rootView.findViewById(R.id.tv_sleep_timer);
            imgCover = rootView.findViewById(R.id.img_cover);
            layoutPlay = rootView.findViewById(R.id.layout_play);
            progressLoading = rootView.findViewById(R.id.progress_loading);
            tvTitle = rootView.findViewById(R.id.tv_title);
            tvArtist = rootView.findViewById(R.id.tv_artist);
        }

        @Override
        public View getRoot() {
            return rootView;
        }
    }
}
