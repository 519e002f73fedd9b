/*
 * Declares the calls the Java side makes into native code: device and system details, platform
 * flags, login success or failure with its account data, and requests to exit, log out or switch
 * player. The methods have no Java bodies, so a native library supplying them must be loaded
 * before any call.
 */
package com.quadania.loltd;

/**
 * Every member is a static native method, so no instance is ever needed.
 */
public class Platform
{
	/*
	 *	Java===>>Native
	*/
	
	// 设置SystemInfo
	public static native void setSystemInfo(String kernelVersion,String firmwareVersion,String model,String systemVersion);
	
	// 设置PlatformParam
	public static native void setPlatformParam(int pID,Boolean hasSwitchAccount,Boolean hasCenter,Boolean hasQuitDialog);
	
	// 打开退出游戏界面
	public static native void openExitGameUI();

	// 退出游戏
	public static native void exitGame();
	
	// 登出
	public static native void logoutGame();
	// 切换
	public static native void switchPlayer();

	// 登录失败
	public static native void loginPlatformFail();
	// 登录成功
	public static native void loginPlatformOK(String account, String accid, String mac, 
			String action, String mobileType, String token, String imei, String ip);

	// 支付确认
	public static native void openPayViewOK();
	//send canAutoLogin param
	public static native void nativeSendCanAutoLoginParam(int canAutoLogin);	 
}
