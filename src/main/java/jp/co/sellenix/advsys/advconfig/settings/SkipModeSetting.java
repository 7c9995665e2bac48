/*
 * Maps the windowStyle field of the owning message-window page's save data to a two-way choice:
 * stored 0 reads as 0, and any other value reads as 1.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class SkipModeSetting implements VolumeProperty {

        final MessageWindowConfigItem owner;

        SkipModeSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            return this.owner.config.windowStyle == 0 ? 0 : 1;
        }

        @Override
        public void setValue(int par) {
            //既読スキップ
            if (par == 0) {
                owner.config.windowStyle = 0;
            } else {
                owner.config.windowStyle = 1;
            }
        }
    }
