/*
 * A two-way text-colour adapter for the reduced scope: choice 0 sets flagFour true, and any other
 * choice sets it false.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class VoiceSetting implements VolumeProperty {

        final MessageWindowConfigItem owner;

        VoiceSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            return this.owner.config.flagFour ? 0 : 1;
        }

        @Override
        public void setValue(int par) {
            //文字色(アイテムのみ)
            if (par == 0) {
                owner.config.flagFour = true;
            } else {
                owner.config.flagFour = false;
            }
            // flagThree is cleared on every write, so TextColorSetting afterwards reads this state
            // as its choice 0 or 3.
            owner.config.flagThree = false;
        }
    }
