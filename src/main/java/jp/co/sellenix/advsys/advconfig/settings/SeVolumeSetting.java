/*
 * Exposes the tintAlpha field of the owning VolumeConfigItem's save data through VolumeProperty,
 * so one slider can read and write it.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class SeVolumeSetting implements VolumeProperty {
        final VolumeConfigItem owner;

        SeVolumeSetting(VolumeConfigItem owner) {
            this.owner = owner;
        }
        @Override
        public int getValue() {
            return this.owner.config.tintAlpha;
        }
        @Override
        public void setValue(int par) {
            // Inputs of 255 or more are stored as 255; smaller values are stored unchanged.
            if (par >= 255) {
                owner.config.tintAlpha = 255;
            } else {
                owner.config.tintAlpha = par;                  
            }
        }
    }
