/*
 * Page transition directions. Renaming a constant breaks any lookup that goes through valueOf.
 */
package bingo.touch.core;

/**
 * 页面切换动画类型，按名称（valueOf）取用
 */
public enum AnimationType {
	left, right, up, down, none
}
