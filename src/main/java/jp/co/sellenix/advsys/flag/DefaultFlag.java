/*
 * Lazily created singleton flag table whose lookup maps every flag name to id -1, so all flags
 * share one saved entry.
 */
package jp.co.sellenix.advsys.flag;

public class DefaultFlag extends FlagBase {

	private static DefaultFlag instance = null;
	protected DefaultFlag(){
	}
	public static DefaultFlag getInstance() {
		if(instance == null){
			instance = new DefaultFlag();
		}
		return instance;
	}
	
	@Override
	public int getFlagId(String flagname) {
		return -1;
	}
}
