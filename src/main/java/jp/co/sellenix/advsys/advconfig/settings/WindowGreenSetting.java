/*
 * Presents stateA, stored as 0–255 in the owning message-window page's save data, as a 0–100
 * slider value.
 */
package jp.co.sellenix.advsys.advconfig.settings;

class WindowGreenSetting implements VolumeProperty {
        final MessageWindowConfigItem owner;

        WindowGreenSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            // Integer division rounds down; a stored 255 reads as exactly 100.
            return this.owner.config.stateA * 100 / 255;
        }

        @Override
        public void setValue(int par) {
            // 100 or more stores 255. Anything lower is scaled: 20 stores 51.
            if (par >= 100) {
                owner.config.stateA = 255;
            } else {
                owner.config.stateA = par * 255 / 100;
            }
        }
    }
