/*
 * Keeps a checkbox row in step with its entry: each check change writes "on" or "off" into the
 * row's value text and 1 or 0 into entry.selected, the number saved as the result.
 */
package jp.co.sellenix.advsys.advconfig;

import android.widget.CompoundButton;
import android.widget.TextView;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ConfigAdapter adapter;
    private final ConfigEntry entry;
    private final TextView valueText;

    CheckChangeListener(ConfigAdapter adapter, TextView valueText, ConfigEntry entry) {
        this.adapter = adapter;
        this.valueText = valueText;
        this.entry = entry;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            valueText.setText("on");
        } else {
            valueText.setText("off");
        }
        entry.selected = isChecked ? 1 : 0;
    }
}
