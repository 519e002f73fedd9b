/*
 * Hosts a Cocos2d-x game activity and bridges it to one of two platform SDKs, chosen by
 * PlatformConsts.platform, plus analytics, crash reporting and sharing. onCreate sets up the SDKs
 * and then calls initLOLTD, which builds the GL view, pushes system and platform info to Platform
 * and lays a full-screen LinearLayout over the content for web and video views. Static methods
 * reach the live instance through thisActivity and post their work to the UI thread. The static
 * flags m_isInitSDKOK, m_isLogining and m_canSendLoginOKToSDK are set by SDK callbacks and login
 * calls, and they gate login, payment, logout, exit and back-key handling. Lifecycle overrides
 * forward each event to the active SDK and take or release a screen wake lock.
 */
package com.quadania.loltd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.sharesdk.ShareSDKUtils;

import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.base.SFActionCallback;
import com.snowfish.cn.ganga.base.SFNativeAdapter;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.mobclickcpp.MobClickCppHelper;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class MainActivity extends Cocos2dxActivity{
    /**
     * Full-screen container added by initLOLTD; web and video views are its children, so it must
     * exist before createWebView or playVideoView runs.
     */
    private LinearLayout m_layout = null;
    private WebView m_webView = null;
    /**
     * Last non-empty URL passed to showWebView; goBackWebView reloads it.
     */
    private String m_webURL = null;
    /**
     * Set true only as the last step of initLOLTD; onKeyUp ignores the back key until then.
     */
    private Boolean m_isInitOK = false;
    private PowerManager.WakeLock m_wakeLock= null;
	/**
	 * Counts onResume calls on this instance; onResume uses it to act on the second resume only.
	 */
	private int count = 0;
	public static final String SER_KEY = "com.quadania.loltd.main.message";
	/**
	 * Multiplier that pushMessage applies to timeMark before storing it as the message mark.
	 */
	public static final int convert = 1000;
	
	static{
		// The static initializer runs when the class is first initialized, before any instance
		// exists, so these native libraries are loaded before onCreate.
		MobClickCppHelper.loadLibrary(); // 加载友盟C++ Helper
		System.loadLibrary("gangaOnlineUnityHelper");
		System.loadLibrary("cocos2dcpp");
		System.loadLibrary("Bugly");  // Bugly 导入 gcc 编译库
	}
    /*===== 添加 sdk 需要用到的 new start ====== */
	static public MainActivity thisActivity = null;
	/**
	 * Set by openPlatformLoginView and cleared by the listener's login callback; while it is true,
	 * logoutGame does nothing.
	 */
	public static Boolean m_isLogining = false;			//是否正在登录中
	/**
	 * Set by the listener's init result on one platform and by the SFNativeAdapter callback on the
	 * other; login, payment, exit, the back key and several lifecycle forwards check it.
	 */
	public static Boolean m_isInitSDKOK = false;		//是否sdk 初初化记录完成, 用于防止sdk 还没初始化时，用户就通过点击界面按钮操作
	/**
	 * Recomputed in initLOLTD from the SDK's platform number; when true, the logout callback is
	 * ignored and a repeated login request switches accounts instead.
	 */
	public static Boolean m_haveNotSDKLogout = false;	//有登录或切帐号时，是否不会发来 logout消息
	/**
	 * Armed by openPlatformLoginView and disarmed by loginGameOK before it forwards, so each login
	 * request yields at most one forward.
	 */
	public static Boolean m_canSendLoginOKToSDK = false;	//是否可以发登录成功信息给sdk
	public static Boolean m_isFirstEnterGame = true;
	/*===== 添加 sdk 需要用到的 new end ====== */
    @Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisActivity = this;
		// m_isFirstEnterGame is static, so it outlives this activity instance. Only the first
		// creation in a process starts the service, creates the SDKs, takes the wake lock and waits
		// 6 s. A recreated activity binds the SDKs that onDestroy destroyed to itself and inits them
		// again (the login stays), then goes straight to initLOLTD.
		if(m_isFirstEnterGame) {
			m_isFirstEnterGame = false;
			startNotifitionService();
			/*===== 添加 sdk 需要用到的 new start ====== */
			if (PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
				// The singleton must exist before initQuadaNia and before every later getInstance
				// call, including those in initLOLTD.
				IZTLibBase.newInstance(thisActivity);
				IZTLibBase.getInstance().initQuadaNia("YOUR_QUADANIA_GAME_ID", "塔防也超神", false, ztListener);
				IZTLibBase.getInstance().enableDebugMode();
			}
			/*===== 添加 sdk 需要用到的 new end ====== */
			createWakeLock();

			// Shows a layout from RPackage while the delayed initLOLTD is pending.
			setContentView(RPackage.s_weilcomID);
			/*===== 添加 sdk 需要用到的 new start ====== */
			//一接需要调用的生命周期函数时的 Activity 引用
			SFOnlineHelper.onCreate(this);
			//初始化友盟统计SDK
			MobClickCppHelper.init(this);
			//Bugly sdk
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
			/*===== 添加 sdk 需要用到的 new end ====== */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The Handler was created on the main thread, so this runs there and initLOLTD
					// can touch views.
					initLOLTD();
				}
			}, 6000);  //延迟 6 秒后再初始化游戏
		} else {
			if (PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
				IZTLibBase.getInstance().setActivity(thisActivity);
				IZTLibBase.getInstance().initQuadaNia("YOUR_QUADANIA_GAME_ID", "塔防也超神", false, ztListener);
			}
			SFOnlineHelper.onCreate(this);
			initLOLTD();
		}

	}

	/**
	 * Wraps msg in an Intent extra under SER_KEY and delivers it to CCNotifitionService through
	 * startService; NotificationMessage must stay Serializable for this to work.
	 */
	public void SerializeMethod(NotificationMessage msg){
		Intent intent = new Intent();
		intent.setClass(this, CCNotifitionService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SER_KEY, msg);
		intent.putExtras(bundle);
		startService(intent);
		System.out.println("Push notify message.");
	}

	/**
	 * Starts CCNotifitionService with no extras; onCreate calls it only on the first creation in a
	 * process.
	 */
	public void startNotifitionService() {
		Intent intent = new Intent();
		intent.setClass(this, CCNotifitionService.class);
		startService(intent);
		System.out.println("start notifition service.");
	}

	/**
	 * Order matters: init sets up the Cocos2d-x view, the helper then gets this activity, and
	 * Platform receives system and SDK info before the overlay layout and SDK callbacks are set
	 * up.
	 */
	private void initLOLTD() {
		init();
		Cocos2dxHelper.init(this, this); //调用 cocos2dx 提供的 helper
		thisActivity = this;

		/*===== 添加 sdk 需要用到的 new start ====== */					
		setSystemInfo();						//设置与平台无关的系统信息
		setPlatformParam();						//设置与平台相关的信息
		/*===== 添加 sdk 需要用到的 new end ====== */		
		m_haveNotSDKLogout = false;
		
	    // Sized to the full display in pixels and centered, so web and video views can be placed
	    // with margins measured from its top-left corner.
	    m_layout = new LinearLayout(this);
	    WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		lp.gravity = Gravity.CENTER;
	    this.addContentView(m_layout, lp);
	    
		//初始化分享SDK
	    /*===== ShareSDK new start ====== */	    
	    ShareSDKUtils.prepare();
	    /*===== ShareSDK new end ====== */

	    /*===== 添加 sdk 需要用到的 new start ====== */
		m_haveNotSDKLogout = (PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) ? 
			(IZTLibBase.getInstance().getPlatform() == 42)	//平台 42 时不会发来 logout 消息
			: false;

		//一接等 sdk 初始化成功后回调
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
			// The callback runs once this SDK reports it is ready; it marks init done and hands
			// the given runnable to the GL thread.
			SFNativeAdapter.init(this, new SFActionCallback() {
				@Override
				public void callback(Runnable runnable) {
					m_isInitSDKOK = true; 		//表示一接 sdk 初初化 OK
					runOnGLThread(runnable); 
				} 
			});
		}
		/*===== 添加 sdk 需要用到的 new end ====== */
		m_isInitOK = true;
	}
    @Override public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

    	// Requests 5/6/5 red/green/blue bits, no alpha, a 16-bit depth buffer and an 8-bit stencil
    	// buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	// Installation gets the application context here, before setSystemInfo reads its device
    	// values later in initLOLTD.
    	Installation.init(getApplicationContext());
    	return glSurfaceView;
    }

	/**
	 * This and the static entry points that follow, through openURL, need thisActivity to be set,
	 * and post their work to the UI thread so they can be called from any thread.
	 */
	public static void showAndroidWebView(final int webViewX,final int webViewY, final int webViewWidth, final int webViewHeight,final String url) {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.showWebView(webViewX,webViewY,webViewWidth,webViewHeight,url);
			}
		});
	}
	public static void hideAndroidWebView() {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.hideWebView();
			}
		});
	}
	public static void goBackAndroidWebView() {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.goBackWebView();
			}
		});
	}
	public static void destoryAndroidWebView() {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.destoryWebView();
			}
		});
	}
	public static void createAndroidWebView() {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.createWebView();
			}
		});
	}
	public static void playVideo(final String videoURL, final int vedioID) {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.playVideoView(videoURL, vedioID);
			}
		});
	}
	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW; startActivity throws if none does.
	 */
	public static void openURL(final String url) {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse(url); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				thisActivity.startActivity(intent);
			}
		});
	}
	/**
	 * Forwards only on the IZTLibBase platform and does nothing on others; vipLevel is passed
	 * before the zone fields, unlike in this method's own parameter order.
	 */
	public static void createRoleQuadaNia(String roleID, String roleName, String zoneID, String zoneName, String vipLevel ) {
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			IZTLibBase.getInstance().createRoleQuadaNia(roleID, roleName, vipLevel, zoneID, zoneName);
		}
	}
	public static void roleLevelUpQuadaNia(String roleID, String roleName, String zoneID, String zoneName, int currentLevel ) {
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			IZTLibBase.getInstance().roleLevelUpQuadaNia(roleID, roleName, zoneID, zoneName, currentLevel);
		}
	}
	public static void setSDKZoneID(String zoneID) {
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			IZTLibBase.getInstance().setZoneId(zoneID);
		}
	}

	//推送消息
	public static void pushMessage(String msg, long timeMark, int id) {
		// Builds the message on the caller's thread and passes it to the service; timeMark is
		// scaled by convert, so 120 becomes 120000 as the stored mark.
		NotificationMessage thisMsg = new NotificationMessage();
		thisMsg.setMessage(msg);
		thisMsg.setMark(timeMark * MainActivity.convert);
		thisMsg.setId(id);
		MainActivity.thisActivity.SerializeMethod(thisMsg);
	}

	/*===== 添加 sdk 需要用到的 new start ====== */	
	//显示带一个按钮的提示框，点确定后退出游戏
	public static void showSystemAlert(final String msg) {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("info", "showSystemAlert=" + msg);
				// Confirming the dialog goes through exitGame, so the SDK's quit flow is used when
				// the SDK is initialized.
				new AlertDialog.Builder(thisActivity)
					.setTitle("系统提示")
					.setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							exitGame();
						}
					})
					.show();
			}
		});
	}
	//平台登录
	public static void openPlatformLoginView(final String m_zoneID, final String m_zoneName) {
		Log.d("giant","openPlatformLoginView................");
		// Does nothing unless IZTLibBase finished init; on the other platform this method makes no
		// SDK call.
		if (m_isInitSDKOK && (PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) ) {
			thisActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_canSendLoginOKToSDK = true;
						boolean isLoginOK = IZTLibBase.getInstance().isLogined();
						Log.i("info", "openPlatformLoginView, isLoginOK=" + isLoginOK);
						// With m_haveNotSDKLogout, an existing session is switched rather than
						// logged in again, because no logout arrives to clear it first.
						if(m_haveNotSDKLogout) {
							if(!isLoginOK) {
								IZTLibBase.getInstance().loginQuadaNia(m_zoneID, m_zoneName, true);
							} else {
								
								IZTLibBase.getInstance().switchAccountQuadaNia();
							}
						} else {//m_haveNotSDKLogout 为 false 时
							IZTLibBase.getInstance().loginQuadaNia(m_zoneID, m_zoneName, true);
						}
						// Stays true until the listener's login callback; logoutGame is suppressed
						// in the meantime.
						m_isLogining = true;
					}
				});
		}
	}	
	//通知 sdk ，已登录或切帐号成功
	public static void loginGameOK(String accid, String accidSign, String guid, String guidSign, String serverID) {
		if(m_canSendLoginOKToSDK) {
			m_canSendLoginOKToSDK = false;  //确保只发一次成功登录信息
			if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
				IZTLibBase.getInstance().loginOkQuadaNia(accid, accidSign, guid, guidSign, serverID);
			}
		}
	}
	//平台充值
	public static void openPlatformPayView(final int m_amount, final String m_productName, final String m_payExtraStr) {
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.doOpenPlatformPayView(m_amount, m_productName, m_payExtraStr);
			}
		});
	}
	//切帐号
	public static void switchAccountQuadaNia() {
		Log.i("info", "switchAccountQuadaNia");
		// Switching is handled as a plain game logout, subject to the same m_isLogining check.
		logoutGame();
	}
	//正在登录时不处理注销
	public static void logoutGame () {
		if(!m_isLogining) {
			// Passes 0 as the can-auto-login parameter on the calling thread; the logout itself is
			// posted to the UI thread.
			Platform.nativeSendCanAutoLoginParam(0);
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Platform.logoutGame();
				}
			});
		}
	}	
	//退出游戏
	public static void exitGame() {
		thisActivity.runOnUiThread(new Runnable() {
	    	@Override
	        public void run() {
	       		Log.i("info", "exitGame");
	    		// With the SDK ready on the IZTLibBase platform, its quit flow runs and the
	    		// listener's exit callback calls doExitGame on success; without init, the process
	    		// ends at once.
	    		if (m_isInitSDKOK) {
	        		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
						IZTLibBase.getInstance().quitQuadaNia();
	        		} else if (PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
	        			thisActivity.doExitGame();
	        		}	        	
	        	} else {
	        		thisActivity.doExitGame();
	        	}
	    	}
		});
	}
	/*===== 添加 sdk 需要用到的 new end ====== */

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			Log.i("info", "onKEYCODE_BACK");
			// Returning false without calling super keeps the back key from the default handling
			// that finishes the activity, both before init and after handing off to the SDK's quit
			// dialog.
			if(!m_isInitSDKOK || !m_isInitOK) {
				return false;
			}
			if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
				if(IZTLibBase.getInstance().isHasQuitDialog()) {
					IZTLibBase.getInstance().quitQuadaNia();
					return false; //确保不直接退出
				} else {
					// After the game's own exit UI opens, control continues to super.onKeyUp
					// below.
					Platform.openExitGameUI();
				}
			} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
				//弹出退出确认框
				Platform.openExitGameUI(); 				
			}
		}
		return super.onKeyUp(keyCode, event);
	}
    
    public void hideWebView() {
    	if (m_webView == null) return;
    	m_webView.setVisibility(View.GONE);
    }
    /**
     * Reloads the URL last given to showWebView instead of stepping back in the view's history;
     * does nothing until a URL has been set.
     */
    public void goBackWebView() {
    	if (m_webView == null || m_webURL == null) return;
    	m_webView.loadUrl(m_webURL);
    }
    /**
     * Nulling the field lets createWebView build a fresh view later.
     */
    public void destoryWebView() {
    	if (m_webView == null) return;
    	m_webView.destroy();
    	m_webView = null;
    }
    /**
     * Keeps at most one web view, because a second call returns early; it needs m_layout, so it
     * must run after initLOLTD.
     */
    public void createWebView() {
    	if (m_webView!=null) return;
		m_webView = new WebView(thisActivity);
		m_webView.setBackgroundColor(0xFFFFFF);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_layout.addView(m_webView);
		m_webView.setWebViewClient(new LOLTDWebViewClient());
		m_webView.requestFocus();
    }
    /**
     * Margins inside the full-screen layout position the view; for example x=100, y=50 puts its
     * top-left corner 100 px right and 50 px down. A null or empty url keeps the current page.
     */
    public void showWebView(int webViewX,int webViewY, int webViewWidth, int webViewHeight, String url) {
    	if (m_webView == null) return;
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(webViewWidth, webViewHeight);
    	params.topMargin = webViewY;
    	params.leftMargin = webViewX;
    	m_webView.setLayoutParams(params);
    	if (url!=null && url.length()!=0) {
        	this.setWebURL(url);
        	m_webView.loadUrl(url);    		
    	}
    	m_webView.requestFocus();
    	m_webView.setVisibility(View.VISIBLE);
    }
    /**
     * Loads directly without updating m_webURL, so goBackWebView still returns to the URL from
     * showWebView.
     */
    public void setWebViewUrl(final String urlStrFinal) {
    	this.runOnUiThread(new Runnable() {
    		public void run() {
    			m_webView.loadUrl(urlStrFinal);
    		}
    	});
    }
    public void setWebURL(String url) {
    	m_webURL = url;
    }
    public String getWebURL() {
    	return m_webURL;
    }	
    /**
     * videoURL is an asset path opened from the APK; on IOException the trace is printed and
     * nothing is added to the layout.
     */
    private void playVideoView(String videoURL,int vedioID) {
    	try {
			AssetFileDescriptor afd = getAssets().openFd(videoURL); 
			VideoView videoview = new VideoView(thisActivity, vedioID);
			videoview.setVideo(afd);
			m_layout.addView(videoview);
			videoview.setZOrderMediaOverlay(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	//*==== 与 Platform 相关的增加的代码 new start ====
	//设置与平台无关的系统信息
	private void setSystemInfo() {
		Platform.setSystemInfo(Installation.kernelVersion(),
								Installation.firmwareVersion(),
								Installation.model(),
								Installation.systemVersion()
								);
	}
	//获取平台ID
	private int getPlatformID() {
		// Stays 0 when neither SDK platform is configured.
		int platID = 0;		//暂无用平台 0 表示
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			platID = IZTLibBase.getInstance().getPlatform();
		} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
			Context context = getApplicationContext();
			String platformIDStr = IUtils.getChannelId(context);
			Log.i("platid", "platid=" + platformIDStr);
			// Drops the first and last characters, swaps '-' for '_' and prefixes qidao_ to build
			// an integer resource name; for example "[ab-c]" becomes qidao_ab_c.
			platformIDStr = platformIDStr.substring(1, platformIDStr.length()-1);
			platformIDStr = "qidao_".concat(platformIDStr.replace('-', '_'));	
			int id = getIntergersId(context, platformIDStr);
			// getIdentifier yields 0 when no such resource exists, and getInteger then throws.
			platID = getResources().getInteger(id);
		}
		return platID;
	}

	/**
	 * Looks up an integer resource by name in this app's package; 0 means not found.
	 */
	public int getIntergersId(Context context, String name ){
		return context.getResources().getIdentifier(name, "integer", context.getPackageName());
	}
	//设置与平台相关的信息
	private void setPlatformParam() {
		// Gives Platform the SDK platform number and whether it offers account switching, a user
		// center and its own quit dialog; the other branch fixes those flags and derives the
		// number the same way getPlatformID does.
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			Platform.setPlatformParam(
					IZTLibBase.getInstance().getPlatform(),
					IZTLibBase.getInstance().isHasSwitchAccountQuadaNia(),
					IZTLibBase.getInstance().isHasCenterQuadaNia(),
					IZTLibBase.getInstance().isHasQuitDialog());
		} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
			Context context = getApplicationContext();
			String platformIDStr = IUtils.getChannelId(context);
			Log.i("platid", "platid=" + platformIDStr);
			platformIDStr = platformIDStr.substring(1, platformIDStr.length()-1);
			platformIDStr = "qidao_".concat(platformIDStr.replace('-', '_'));	
			int id = getIntergersId(context, platformIDStr);
			int yijieID = getResources().getInteger(id);
			Log.i("platinfo", "platformID=" + yijieID + "substr=" + platformIDStr);
			Platform.setPlatformParam(
					yijieID,
					true,    //有切帐号
					false,   //无用户中心
					true);    //有退出确认框
		}
	}
	//天意监听器
	private IZTListener ztListener = new IZTListener() {
			// One callback serves all SDK events: msgType selects the event, errorCode 0 is
			// treated as success where it is checked, and unlisted types are ignored.
			@Override
			public void onFinished(int msgType, int errorCode, JSONObject msg) {
				Log.d("giant","msgtype:"+msgType+",msgresult:"+errorCode);
				switch (msgType) { 
					// Records the init result; everything gated on m_isInitSDKOK waits for this on
					// this platform.
					case 8: 
						if(errorCode == 0)
						{
							m_isInitSDKOK = true;
						}else
						{
							m_isInitSDKOK = false;
						}
						break; 
					case 1: //登录回调
					{
						boolean isLoginOK = false;
						// Cleared first so logoutGame works again whatever the outcome.
						m_isLogining = false;
						if(errorCode == 0)
						{
							try {
								// Any missing key throws JSONException, which is reported to
								// Platform as a failed login.
								String account = msg.getString("account");
								String accid = msg.getString("accid");
								String mac = msg.getString("mac");
								String actions = msg.getString("action");
								String token = msg.getString("token");
								String mobileType = msg.getString("mobile_type");
								String imei = msg.getString("imei");
								String ip = msg.getString("ip");
								Log.i("sdk", "accid=" + accid + "account=" + account);
								Platform.loginPlatformOK(account, accid, mac, actions, mobileType, token, imei, ip);
								isLoginOK = true;
								
							} catch (JSONException e) {
								e.printStackTrace();
								isLoginOK = false;
							}
						} 
						if(!isLoginOK) {
							Platform.loginPlatformFail();
						}
					}			
						break; 
					case 3: //充值回调
					{
						// Reported as done regardless of errorCode.
						Platform.openPayViewOK();
					}
						break; 
					case 4: //退出回调
					{
						if(errorCode == 0)
						{
							thisActivity.doExitGame();
						}
					}
						break; 
					case 7: //注销回调
					{
						// Ignored when m_haveNotSDKLogout is set; logoutGame also skips it while a
						// login is in progress.
						if(!m_haveNotSDKLogout) {
							logoutGame();
						}
					} 
						break;
				}
			}
	};
	
	//结束 Activity 并退出进程
	public void doExitGame() {
		Log.i("info", "doexitGame");
		// System.exit(0) ends the process right after finish, so onDestroy and its wake-lock
		// release may not get to run.
		thisActivity.finish();
		System.exit(0);
	}
	
	public void doOpenPlatformPayView(int amount, String productName, String payExtraStr) {
		//充值商品属性
		if(m_isInitSDKOK) {
			if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
				if(IZTLibBase.getInstance().isLogined()) {
					ZTPayInfo payInfo = new ZTPayInfo();
				    payInfo.setAmount(amount);//设置充值金额
				    payInfo.setProductName(productName);//产品名称
				    payInfo.setMoneyName("钻石");//游戏货币名称
					payInfo.setExchangeRatio(10);//游戏货币兑换比例
				    payInfo.setExtra(payExtraStr); //透传信息
				    IZTLibBase.getInstance().payQuadaNia(payInfo);
				    Log.i("info", "doOpenPlatformPayView: amount="+amount+",productName="+productName+",payExtraStr="+payExtraStr);
				}
			}
		}
	}		

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {    
			IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode,resultCode, data);	
		}
	}                
       
    /**
     * Acquires only when no lock is held, so repeated onResume calls never stack locks;
     * SCREEN_BRIGHT keeps the screen on and bright.
     */
    private void createWakeLock()   
    {   
        if(m_wakeLock == null)   
        {   
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);   
            m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");   
            m_wakeLock.acquire();   
        }   
    }                
       
    /**
     * The null check lets onPause and onDestroy both call this without releasing twice.
     */
    private void releaseWakeLock()   
    {           
        if(m_wakeLock!=null)   
        {   
            m_wakeLock.release();   
            m_wakeLock=null;   
        }       
    }       
       
    @Override   
    protected void onRestart()   
    {   
        super.onRestart();   
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			IZTLibBase.getInstance().onRestartQuadaNia();
		} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
			SFOnlineHelper.onRestart(this);
		}
    }       
  
    @Override   
    protected void onPause()   
    {   
        super.onPause();
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			if(m_isInitSDKOK)
			IZTLibBase.getInstance().onPauseQuadaNia();

		} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
			SFOnlineHelper.onPause(this);
		}

        // Dropped on every pause and retaken in onResume, so the screen can sleep only while the
        // activity is not in the foreground.
        releaseWakeLock();   
    }       
       
    @Override   
    protected void onResume()   
    {    
        super.onResume();        
		// Stores the resume time in whole seconds; for example 1700000000123 ms is saved as
		// 1700000000.
		SharedPreferences preferences = getSharedPreferences("lastLogin", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		long loginTime = System.currentTimeMillis() / 1000;
		editor.putLong("lastTime", loginTime);
		editor.commit();
				   
		count++;//记录 onResume 次数
		if (PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			IZTLibBase.getInstance().onResumeQuadaNia();

		} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
			SFOnlineHelper.onResume(this);
			// count reaches 2 only on this instance's second resume, so setData runs at most once
			// per instance.
			if (getPlatformID() == 23 && count == 2) {
				SFOnlineHelper.setData(this, "", "");
			}
		}
        createWakeLock();   
    }
	@Override
	protected void onStart() {
		super.onStart();
		if (PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			if (m_isInitSDKOK)
			IZTLibBase.getInstance().onStartQuadaNia();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();

		if(m_isInitSDKOK) {
			if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
				IZTLibBase.getInstance().onStopQuadaNia();

			} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
				SFOnlineHelper.onStop(this);
			}
		}
	}


	@Override   
    protected void onDestroy()   
    {        
        super.onDestroy();   
		if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK) {
			IZTLibBase.getInstance().destroyQuadaNia();

		} else if(PlatformConsts.platform == PlatformConsts.PlatformEnum.INT_YIJIE) {
			if(m_isInitSDKOK)
			SFOnlineHelper.onDestroy(this);
		}
        releaseWakeLock();
    }  
    //*==== 与 Platform 相关的增加的代码 new end ====
}
