/*
 * Declares eight execution states, from None to END, with no fields or behavior.
 */
package jp.co.sellenix.androidlib.download;

public enum ExecState {
	None,
	SELECTDIRECTORY,
	DELTEDOWNLOADDATA,
	DELTEUSEDOWNLOADDATA,
	NOTDETELE,
	DATADELETEWAIT,
	DATADELETECOMPLETE,
	END;
}
