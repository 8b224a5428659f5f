/*
 * Checks the low bit: 6 gives true, -3 gives false.
 */
package jp.co.alneto.android.spychecker.util;

public class BitUtil {
	public static boolean isEven(final int value) {
		return (value & 0x1) > 0 ? false : true;
	}
}
