package it.evnebex.lemconfig;

import android.widget.SeekBar;

/**
 * Receives the seek bar, a caller-chosen id and its progress value.
 */
public interface OnSeekBarStopTrackListener {
    void onTrackStop(SeekBar seekBar, int idImage, int progress);
}
