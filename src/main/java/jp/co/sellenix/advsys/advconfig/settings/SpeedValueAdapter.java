/*
 * Adapts the stored speedValue for the slider by inverting it: the slider sees 100 − speedValue,
 * so a stored 30 reads as 70. Writes are clamped to 0..100, and a stored value above 100 is
 * clamped to 100 when read.
 */
package jp.co.sellenix.advsys.advconfig.settings;

class SpeedValueAdapter implements VolumeProperty {
    SpeedSliderPanel owner;

    SpeedValueAdapter(SpeedSliderPanel owner) {
        this.owner = owner;
    }

    @Override
    public int getValue() {
        if (owner.gameConfig.speedValue > 100) {
            owner.gameConfig.speedValue = 100;
        }
        return 100 - owner.gameConfig.speedValue;
    }

    @Override
    public void setValue(int v) {
        if (v > 100) {
            v = 100;
        }
        if (v < 0) {
            v = 0;
        }
        owner.gameConfig.speedValue = 100 - v;
    }
}
