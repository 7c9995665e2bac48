/*
 * Pairs an integer code with a display label.
 */
package jp.co.sellenix.grisaia.gallery;

class LabelEntry {
    public int code;
    public String label;

    public LabelEntry(int code, String label) {
      this.code  = code;
      this.label = label;
    }
};
