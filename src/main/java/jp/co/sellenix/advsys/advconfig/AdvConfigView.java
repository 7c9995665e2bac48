package jp.co.sellenix.advsys.advconfig;

/**
 * The view AdvConfig's choice dialogs call back: a chosen index goes to the activity's row of that
 * label.
 */
class AdvConfigView extends ConfigListView2 {
    final AdvConfig owner;

    AdvConfigView(AdvConfig owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public void onItemChosen(String label, int choice) {
        owner.onItemChosen(label, choice);
    }
}
