/*
 * Presents stateB, stored as 0–255 in the owning message-window page's save data, as a 0–100
 * slider value.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class WindowBlueSetting implements VolumeProperty {
        final MessageWindowConfigItem owner;

        WindowBlueSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            // Integer division rounds down: a stored 102 reads as 40.
            return this.owner.config.stateB * 100 / 255;
        }

        @Override
        public void setValue(int par) {
            //B
            if (par >= 100) {
                owner.config.stateB = 255;
            } else {
                owner.config.stateB = par * 255 / 100;
            }
        }
    }
