/*
 * Turns non-negative integers into strings of full-width digits, optionally left-padded with
 * full-width zeros to a given length.
 */
package jp.co.sellenix.androidlib.util;

public final class FullWidthNumbers {

	public static String toFullWidth(int num) 
	{
		String s = "";
		char[] fullWidthNumbers = { '０', '１', '２', '３', '４', '５', '６', '７', '８', '９' };

		// The do-while writes at least one digit, so 0 becomes "０".
		do
		{
			s = fullWidthNumbers[num % 10] + s;
			num /= 10;
		} while (num > 0);
		return s;
	}

	public static String padFullWidth(int num, int length) 
	{
		String s = toFullWidth(num);
		// When the digits already reach length, n is zero or negative and nothing is added.
		for (int i = 0, n = length - s.length(); i < n; i++) 
		{
			s = "０" + s;
		}
		return s;
	}

}
