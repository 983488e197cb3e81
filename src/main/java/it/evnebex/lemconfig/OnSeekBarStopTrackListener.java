package it.evnebex.lemconfig;

import android.widget.SeekBar;

/**
 * Receives the seek bar, its progress value and a caller-chosen id.
 */
public interface OnSeekBarStopTrackListener {
    void onTrackStop(SeekBar seekBar, int progress, int id);
}
