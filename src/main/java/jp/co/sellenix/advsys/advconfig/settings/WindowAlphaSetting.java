/*
 * Presents alphaLevel, stored as 0–255 in the owning message-window page's save data, as a 0–100
 * slider value.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class WindowAlphaSetting implements VolumeProperty {
        final MessageWindowConfigItem owner;

        WindowAlphaSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            // Integer division rounds down: a stored 128 reads as 50.
            return this.owner.config.alphaLevel * 100 / 255;
        }

        @Override
        public void setValue(int par) {
            //Alpha
            if (par >= 100) {
                owner.config.alphaLevel = 255;
            } else {
                owner.config.alphaLevel = par * 255 / 100;
            }
        }
    }
