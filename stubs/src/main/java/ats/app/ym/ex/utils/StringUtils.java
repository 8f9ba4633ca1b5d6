package ats.app.ym.ex.utils;

/**
 * Stand-in for the CEDA client's string helpers.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
