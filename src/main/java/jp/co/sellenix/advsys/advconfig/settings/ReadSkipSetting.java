/*
 * Maps the cursorStyle field of the owning message-window page's save data to a two-way choice
 * with inverted sense: stored 1 reads as 0, and anything else reads as 1.
 */
package jp.co.sellenix.advsys.advconfig.settings;

    class ReadSkipSetting implements VolumeProperty {

        final MessageWindowConfigItem owner;

        ReadSkipSetting(MessageWindowConfigItem owner) {
            this.owner = owner;
        }

        @Override
        public int getValue() {
            return this.owner.config.cursorStyle == 1 ? 0 : 1;
        }

        @Override
        public void setValue(int par) {
            //文字サイズ
            if (par == 0) {
                owner.config.cursorStyle = 1;
            } else {
                owner.config.cursorStyle = 0;
            }
        }
    }
