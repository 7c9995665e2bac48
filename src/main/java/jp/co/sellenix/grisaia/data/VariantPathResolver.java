/*
 * Turns a resource name that carries "#"-separated variant markers into two alternate paths. They
 * are returned in one shared static array that the next call overwrites, and a name without "#"
 * yields null.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.androidlib.util.FileNameConverter;

public class VariantPathResolver extends FileNameConverter {

	private static VariantPathResolver instance = new VariantPathResolver();
	protected VariantPathResolver() { }
	public static VariantPathResolver getInstance3() { return instance; }

	private static String[] cachedPaths = null;

	@Override
	public String[] convertNames(String fileName) {
		if (fileName == null) {
			return null;
		}

		final String[] split = fileName.split("#");
		final int currentPattern = split.length;

		if (currentPattern == 1) {
			// パターン分けなし
			return null;
		} else {
			// 別パターンあり
			if (cachedPaths == null) {
				cachedPaths = new String[2]; 
			}
			
			// Three parts, e.g. "a#b#c", give "a_c" and "cg/b_c".
			if (currentPattern == 3) {
				final String pattern3 = split[currentPattern - 1];
				
				for (int i = 0; i < currentPattern - 1; i++) {
					if (i == 0) {
						cachedPaths[i] = split[i] + "_" + pattern3;
					} else {
						cachedPaths[i] = "cg/" + split[i] + "_" + pattern3;
					}
				}
			} else {
				// Other part counts keep the last folder and the extension: "bg/x#y.png" gives
				// "bg/x.png" and "bg/y.png".
				String folderPart = fileName.substring(0, fileName.lastIndexOf("/") + 1);
				String extPart = fileName.substring(fileName.lastIndexOf("."));
				
				cachedPaths[0] = split[0] + extPart;
				cachedPaths[1] = folderPart + split[1];
			}
		}
		
		return cachedPaths;
	}

}
