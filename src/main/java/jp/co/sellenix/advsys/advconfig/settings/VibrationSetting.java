/*
 * Maps the flagOne boolean of the owning VibrationConfigItem's save data to a two-way choice: true
 * reads as 0, false reads as 1.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class VibrationSetting implements VolumeProperty {

        final VibrationConfigItem owner;

        VibrationSetting(VibrationConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            return this.owner.config.flagOne ? 0 : 1;
        }

        @Override
        public void setValue(int par) {
            //バイブレーション
            if (par == 0) {
                owner.config.flagOne = true;
            } else {
                owner.config.flagOne = false;
            }
        }
    }
