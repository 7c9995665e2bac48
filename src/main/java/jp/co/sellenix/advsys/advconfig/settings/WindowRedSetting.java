/*
 * Presents skipState, stored as 0–255 in the owning message-window page's save data, as a 0–100
 * slider value.
 */
package jp.co.sellenix.advsys.advconfig.settings;

class WindowRedSetting implements VolumeProperty {
        final MessageWindowConfigItem owner;

        WindowRedSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            // Integer division rounds down: a stored 200 reads as 78.
            return this.owner.config.skipState * 100 / 255;
        }

        @Override
        public void setValue(int par) {
            //R
            if (par >= 100) {
                owner.config.skipState = 255;
            } else {
                owner.config.skipState = par * 255 / 100;
            }
        }
    }
