/*
 * Rewrites text by replacing $str4 with settings label 204 and deleting the four full-width
 * tokens, scanning from each '$'. A token counts only at or after an unprocessed '$', so "$a％Ｃb"
 * becomes "$ab"; null stays null.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.advsys.text.TextProcessor;

public class NameTokenReplacer extends TextProcessor {
	private static NameTokenReplacer instance2 = new NameTokenReplacer();
	static final String[] tokens = {"$str4", "％Ｃ", "％Ｄ", "％Ｅ", "％Ｆ"};
	static final int tokenCount = tokens.length;

	protected NameTokenReplacer() {}
	
	public static NameTokenReplacer getInstance4(){
		return instance2;
	}
	
	@Override
	public String processText(String text, boolean flag) {
		if (text == null) {
			return null;
		}
		String name = getSettings().getLabel(204);
		if("".compareTo("")!=0){
			name="";
		}
		int l = 0;
		String s = new String();
		int p = text.length();
		while (l < p) {
			int pos = text.indexOf("$", l);
			boolean bl = (pos != -1);
			if (bl) {
				int cntr = bl ? 0 : 2;
				int pos2 = -1;
				int pos3 = p;
				int type = -1;
				int len = 0;
				// find the earliest token after the '$'
				while (cntr < tokenCount) {
					// Keeps whichever token starts first at or after the '$'.
					pos2 = text.indexOf(tokens[cntr], pos);
					if (pos2 != -1 && pos3 > pos2) {
						type = cntr;
						pos3 = pos2;
						len = tokens[cntr].length();
					}
					++cntr;
				}
				// No token follows this '$', so it is copied literally and scanning resumes just
				// past it.
				if (pos3 == p) {
					s += text.substring(l, pos + 1);
					l = l + (pos + 1 - l);
					continue;
				} else if (pos3 == -1) {
					break;
				} else {
					s += text.substring(l, pos3);
					l = l + (pos3 - l);
					String str = null;
					// only $str4 is replaced; the other tokens are dropped
					switch (type) {
					case 0:
						str = name;
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					default:
						str = "";
						break;
					}
					s += str;
					// Skips the token itself; for example "Hi $str4!" with label X gives "Hi X!".
					l = l + len;
					continue;
				}
			} else {
				s += text.substring(l, p);
				l = l + (p - l);
			}
		}
		
		return s;
	}
}
