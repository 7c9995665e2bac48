/*
 * Identifiers for the selection screen's labels, ending with a MAX count entry.
 */
package jp.co.sellenix.grisaia.gallery;

// LabelId
enum SelectLabelId{
  BG,
  CHARA_SELECT,
  LABEL_YUMIKO,
  LABEL_AMANE,
  LABEL_MICHIRU,
  LABEL_MAKINA,
  LABEL_SACHI,
  LABEL_ETC,
  LABEL_NOTOPEN,
  MAX
}
