package jp.co.sellenix.advsys.advconfig;

/**
 * One row. selected holds a choice index, a 0/1 checkbox state, or a progress value, depending on
 * kind.
 */
class ViewEntry {
    final ConfigListView owner;

    ViewEntry(ConfigListView owner) {
        this.owner = owner;
        this.kind = 1;
    }

    // 0: section label, 1: item, 2: checkbox, 3: options, 4: progress bar.
    public int kind;
    public String label;
    public String value;
    public int selected;
}
