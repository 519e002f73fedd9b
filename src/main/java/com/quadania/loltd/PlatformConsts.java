/*
 * Records which of two platform variants is active, defaulting to INT_YIJIE.
 */
package com.quadania.loltd;

public class PlatformConsts {

	public enum PlatformEnum {
		INT_YIJIE,
		INT_GIANT_FRAMWORK,
	}
	
	
	/**
	 * 当前平台
	 */
	public static PlatformEnum platform = PlatformEnum.INT_YIJIE;
}
