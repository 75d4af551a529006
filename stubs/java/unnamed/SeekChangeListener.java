package unnamed;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

/** Stand-in for the IndicatorSeekBar library's seek listener. */
public interface SeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTracking(IndicatorSeekBar seekBar);

    void onStopTracking(IndicatorSeekBar seekBar);
}
