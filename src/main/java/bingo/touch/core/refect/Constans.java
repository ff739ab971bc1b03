package bingo.touch.core.refect;

public class Constans {
	public static String TAG = "";
}
