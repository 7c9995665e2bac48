/*
 * Callback SaveData invokes with itself after resetting to defaults or when attached before a
 * successful read.
 */
package jp.co.sellenix.advsys.save;

public interface SaveDataListener {
    public void onChanged(SaveData data);
}
