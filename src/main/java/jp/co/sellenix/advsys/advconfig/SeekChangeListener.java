/*
 * Seek bar listener whose callbacks all do nothing, so moving a bar changes no entry;
 * ConfigAdapter's bars are disabled anyway.
 */
package jp.co.sellenix.advsys.advconfig;

import android.widget.SeekBar;

class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
    final ConfigAdapter adapter;

    SeekChangeListener(ConfigAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
