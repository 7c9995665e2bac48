package jp.co.sellenix.androidlib.util;

public class FileNameConverter
{
	private static final FileNameConverter instance = new FileNameConverter();

	/**
	 * Protected so subclasses can override convertNames, but getInstance still returns this base
	 * instance.
	 */
	protected FileNameConverter() {}

	public static FileNameConverter getInstance()
	{
		return instance;
	}
	
	// The base implementation only logs and converts nothing.
	public String[] convertNames(String path)
	{
		LogUtil.info("CGFileNameConverterBase : base");
		return null;
	}
}
