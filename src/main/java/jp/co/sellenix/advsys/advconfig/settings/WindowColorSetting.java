/*
 * Translates the fontChoice field of the owning message-window page's save data to and from the
 * font menu's choice order. Codes 1 and 2 are swapped: choice 1 stores 2, choice 2 stores 1, and 0
 * and 3 map to themselves.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class WindowColorSetting implements VolumeProperty {
        final MessageWindowConfigItem owner;

        WindowColorSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            // Stored values other than 0, 1 and 2 all read as choice 3.
            if (this.owner.config.fontChoice == 0) {
                return 0;
            } else if (this.owner.config.fontChoice == 1) {
                return 2;
            } else if (this.owner.config.fontChoice == 2) {
                return 1;
            }
            return 3;
        }

        @Override
        public void setValue(int par) {
            //プレビューフォントの設定
            int previous = this.owner.config.fontChoice;
            switch (par) {
            case 0:
            {
                this.owner.config.fontChoice = 0;
                break;
            }
            case 1:
            {
                this.owner.config.fontChoice = 2;
                break;
            }
            case 2:
            {
                this.owner.config.fontChoice = 1;
                break;
            }
            case 3:
            {
                this.owner.config.fontChoice = 3;
                break;
            }
            default:
                break;
            }
            if (previous != this.owner.config.fontChoice) {
                //フォント状態が変更された場合はすぐに変更反映
                owner.config.validateFont();
            }
        }
    }
