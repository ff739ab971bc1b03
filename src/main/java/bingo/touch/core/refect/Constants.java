/*
 * Holds one static string field that any code in the process can share.
 */
package bingo.touch.core.refect;

public class Constants {
	/**
	 * Not final, so any caller may reassign it at runtime.
	 */
	public static String TAG = "";
}
