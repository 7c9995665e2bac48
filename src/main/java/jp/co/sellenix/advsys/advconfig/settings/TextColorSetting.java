/*
 * Encodes the two save-data booleans flagFour and flagThree as one choice from 0 to 3 for the
 * text-colour control of the owning message-window page. getValue and setValue share the same
 * table, so a valid choice survives a round trip.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class TextColorSetting implements VolumeProperty {
        final MessageWindowConfigItem owner;
        TextColorSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            // The table is: flagFour only is 0, flagThree only is 1, both is 2, neither is 3. The
            // both case must be tested first because it also passes each single-flag test.
            if (this.owner.config.flagFour && this.owner.config.flagThree) {
                return 2;
            } else if (this.owner.config.flagFour) {
                return 0;
            } else if (this.owner.config.flagThree) {
                return 1;
            }
            return 3;
        }

        @Override
        public void setValue(int par) {
            //フォントカラー
            switch (par) {
            case 0:
            {
                this.owner.config.flagFour = true;
                this.owner.config.flagThree = false;
                break;
            }
            case 1:
            {
                this.owner.config.flagFour = false;
                this.owner.config.flagThree = true;
                break;
            }
            case 2:
            {
                this.owner.config.flagFour = true;
                this.owner.config.flagThree = true;
                break;
            }
            case 3:
            {
                this.owner.config.flagFour = false;
                this.owner.config.flagThree = false;
                break;
            }
            // Inputs outside 0 to 3 leave both flags unchanged.
            default:
                break;
            }
        }
    }
