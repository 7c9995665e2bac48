/*
 * Maps the stateD field of the owning VibrationConfigItem's save data to a two-way choice: stored
 * 0 reads as 0, and any other stored value reads as 1.
 */
package jp.co.sellenix.advsys.advconfig.settings;

class DragModeSetting implements VolumeProperty {

        final VibrationConfigItem owner;

        DragModeSetting(VibrationConfigItem owner) {
                this.owner = owner;
        }

        @Override
        public int getValue() {
                return this.owner.config.stateD == 0 ? 0 : 1;
        }

        @Override
        public void setValue(int par) {
                //ドラッグモード
                if (par == 0) {
                        owner.config.stateD = 0;
                } else {
                        owner.config.stateD = 1;
                }
        }
}
