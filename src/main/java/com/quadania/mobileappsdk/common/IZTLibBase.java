/*
 * Base singleton for a channel adapter of a game SDK. newInstance loads an assets properties file
 * into a shared user-info map, reflectively builds the concrete subclass named there, and binds
 * the activity; initQuadaNia then records game and channel ids, initializes device info and
 * reports a first install. Login, role and lifecycle calls mostly store zone and character fields
 * in that shared map or act as overridable hooks. Payment builds a request from user, pay and
 * device data plus preferences, lets a subclass amend it through an optional PreOrder method and
 * sends it to the pay domain. Results reach the registered listener as numbered messages through a
 * main-looper handler, and a paying flag under the instance lock lets only one order request run
 * at a time.
 */
package com.quadania.mobileappsdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IZTLibBase {
	private static final long mSDKVersionCode = 445;
	private static final String mSDKVersionName = "4.4.9";
	private static final String FRAMEWORK_VERSION = "1.0";
	private static final String CHANNEL_SDKVERSION = "";

	/**
	 * Set by newInstance and cleared by delInstance; getInstance returns it as is, so it stays
	 * null until newInstance succeeds.
	 */
	private static IZTLibBase mInstanceLib = null;

	/**
	 * Shared key/value store for config properties and session data such as accid, zoneId and
	 * charname; recreated on every newInstance call.
	 */
	private static ZTUserInfo mInstanceUserInfo = null;
	/**
	 * Pay info of the latest accepted order request; the HTTP callbacks read it later to store the
	 * order id and extra data.
	 */
	private static ZTPayInfo mInstancePayInfo = null;
	/**
	 * Filled only when isHasJoinQQGroup finds a non-empty key; joinQQGroup reads it and gets null
	 * before that.
	 */
	private String qqGroupKey = null;
	private boolean mDebugMode = false;

	/**
	 * mActivity is set by both setActivity and newInstance, mLoginActivity only by setActivity and
	 * mGameActivity only by newInstance; the later call decides which activity mActivity holds.
	 */
	protected Activity mLoginActivity;
	protected Activity mGameActivity;
	protected Activity mActivity;
	protected int mTencentLoginType;

	protected IZTListener mListener = null;
	protected String mAppName;
	protected boolean mIsLandScape;

	// 是否支付中
	private boolean paying = false;

	// 防止支付失败无法再次充值
	private void clearPaying() {
		// Locks on the same monitor as isPaying, so a reset can't interleave with another caller's
		// test-and-set.
		synchronized (this) {
			paying = false;
		}
	}

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread called
	 * sendMessage or ran the HTTP callback.
	 */
	private Handler libBaseHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs first; messages whose obj is not a ZTMessage, or that
			// arrive with no listener, go no further.
			super.dispatchMessage(msg);
			if (null != mListener && (msg.obj instanceof ZTMessage)) {
				ZTMessage value = (ZTMessage) msg.obj;
				// 登录成功时附带设备信息
				if (value.errcode == 0 && 1 == msg.what) {
					try {
						// The model is URL-encoded as UTF-8, a charset every Java runtime
						// supports, so the catch exists only because encode declares it.
						value.put("mobile_type",
								URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
						value.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
						value.put("ip", ZTDeviceInfo.getInstance().getAppIp());
						value.put("mac", ZTDeviceInfo.getInstance().getAppMac());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				Log.w("giant", "dispatchMessage, what:" + msg.what + ", errcode: " + value.errcode);
				// The listener gets the message code, the ZTMessage errcode and its JSON payload,
				// including the device fields added above.
				mListener.onFinished(msg.what, value.errcode, value.getJson_obj());
			}
		}
	};

	public static void delInstance() {
		// All three statics are cleared together under the class lock, so a following newInstance
		// rebuilds both the lib and its user info.
		synchronized (IZTLibBase.class) {
			mInstanceLib = null;
			mInstanceUserInfo = null;
			mInstancePayInfo = null;
		}
	}

	public static IZTLibBase getInstance() {
		return mInstanceLib;
	}

	public static ZTUserInfo getUserInfo() {
		return mInstanceUserInfo;
	}

	protected static ZTPayInfo getPayInfo() {
		return mInstancePayInfo;
	}

	/**
	 * A test-and-set: it returns the previous value and leaves the flag true. The first caller
	 * gets false and proceeds; a second caller gets true and is rejected until clearPaying runs.
	 */
	private boolean isPaying() {
		synchronized (this) {
			boolean value = paying;
			if (!paying)
				paying = true;
			return value;
		}
	}

	private String getPayUrl() {
		// The pay host comes from the config.domain.pay property loaded in newInstance, and the
		// create-order path is appended to it.
		StringBuilder strUrl = new StringBuilder(String.valueOf(getUserInfo().get("config.domain.pay")));
		strUrl.append("/service/create");
		return strUrl.toString();
	}

	private void reclaimMemory() {
		// Walks the running app processes and asks the system to kill the packages of those whose
		// importance number is above IMPORTANCE_SERVICE, which means less important than a
		// service.
		ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
			if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				String[] pkgList = info.pkgList;
				for (String pkg : pkgList) {
					activityManager.killBackgroundProcesses(pkg);
				}
			}
		}
	}

	/**
	 * Sent as the "adapter" parameter of every order request.
	 */
	protected abstract String getAdapter();

	/**
	 * Run on the main thread after payQuadaNia receives a non-empty order id.
	 */
	protected abstract void postPayQuadaNia();

	@SuppressLint("SimpleDateFormat")
	 public void initQuadaNia(String appId, String appName, boolean isLandScape, IZTListener listener) {
		Log.d("giant", "init quadania");
		Log.d("giant", "The sdk version is:" + getSDKVersion() + "---" + getFrameworkVersion());
		mAppName = appName;
		mIsLandScape = isLandScape;
		mListener = listener;
		getUserInfo().set("game_id", appId);
		ZTSharedPrefs.putPair(mActivity, "game_id", appId);
		ZTSharedPrefs.putPair(mActivity, "channel_id", String.valueOf(getPlatform()));

		// Device info is initialized before the app version is read from it, and before the device
		// fields are used below.
		ZTDeviceUtil.initDeviceInfo(mActivity);
		String nowVersion = ZTDeviceInfo.getInstance().getAppVersionName();
		String latestVersion = ZTSharedPrefs.getString(mActivity, "LatestVersion");
		if (null != latestVersion && !latestVersion.equals("")) {
			ZTGiantCommonUtils.ZTLog.d("game latest version: " + latestVersion);
		}

		// An empty stored LatestVersion counts as a first install: the active stats request is
		// sent with channel, imei, mac and game id, and its response is ignored.
		if (null != latestVersion && latestVersion.equals("")) {
			// 首次安装
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date(System.currentTimeMillis());
			RequestParams requestParams = new RequestParams();
			requestParams.put("channel", String.valueOf(getPlatform()));
			requestParams.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
			requestParams.put("mac", ZTDeviceInfo.getInstance().getAppMac());
			requestParams.put("game_id", appId);
			AsyncHttpClient client = new AsyncHttpClient();
			ZTGiantCommonUtils.ZTLog.d("http://stat.gamesdk.example/active" + "?" + requestParams.toString());
			client.get("http://stat.gamesdk.example/active", requestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
				}
			});

			// Storing the current version here makes every later launch take the else branch.
			getUserInfo().set("firstrun", "1");
			ZTSharedPrefs.putPair(mActivity, "firstInstallTime", df.format(now));
			ZTSharedPrefs.putPair(mActivity, "LatestVersion", nowVersion);
		} else {
			// On later launches the stored version is rewritten only when it differs, for example
			// stored 1.0.0 and running 1.1.0.
			if (!ZTSharedPrefs.getString(mActivity, "LatestVersion").equals(nowVersion)) {
				ZTSharedPrefs.putPair(mActivity, "LatestVersion", nowVersion);
			}
		}
	}

	public boolean isDebugMode() {
		return mDebugMode;
	}

	public final void enableDebugMode() {
		mDebugMode = true;
	}

	public boolean isLandscape() {
		return mIsLandScape;
	}

	/**
	 * Channel id written to preferences, order requests and config file names.
	 */
	public abstract int getPlatform();

	public void queryTencentGamePoint() {

	}

	/**
	 * 登陆之后调用的接口
	 * 
	 * @param area
	 *            游戏服务器区号
	 * @param role
	 *            区服名
	 * @param isAutoSwitch
	 *            是否是自动切换
	 */
	public void loginQuadaNia(String area, String role, boolean isAutoSwitch) {
		// The area goes in as zoneId and the role as zoneName; the last login time is stored as
		// epoch milliseconds in text.
		getUserInfo().set("zoneId", area);
		getUserInfo().set("zoneName", role);
		ZTSharedPrefs.putPair(mActivity, "last_login_time", String.valueOf(System.currentTimeMillis()));
		Log.d("giant", "login quadania");
	}

	public boolean isLogined() {
		// Login state depends only on whether accid is present in user info; both pay methods
		// refuse to start without it.
		return getUserInfo().get("accid") != null;
	}

	public void loginOkQuadaNia(String charid, String charname, String charlevel, String zoneid, String zonename) {
		// Overwrites the five character and zone fields that later order requests send as zone_id,
		// server_name and character.
		getUserInfo().set("charid", charid);
		getUserInfo().set("charname", charname);
		getUserInfo().set("charlevel", charlevel);
		getUserInfo().set("zoneId", zoneid);
		getUserInfo().set("zoneName", zonename);
		Log.d("giant", "loginOK quadania");
	};

	public void createRoleQuadaNia(String charid, String charname, String charlevel, String zoneid, String zonename) {
		getUserInfo().set("charid", charid);
		getUserInfo().set("charname", charname);
		getUserInfo().set("charlevel", charlevel);
		getUserInfo().set("zoneId", zoneid);
		getUserInfo().set("zoneName", zonename);
		Log.d("giant", "create role quadania");
	};

	// 中心按钮
	public void enterCenterQuadaNia() {
		Log.d("giant", "enter center quadania");
	};

	public void toolBarQuadaNia() {
		Log.d("giant", "show toolbar quadania");
	};

	public void hideToolBar() {
		Log.d("giant", "hide toolbar quadania");
	};

	public void roleLevelUpQuadaNia(String charid, String charname, String zoneid, String zonename, int level) {
		getUserInfo().set("charname", charname);
		getUserInfo().set("charid", charid);
		getUserInfo().set("charname", charname);
		// The level is stored as decimal text, so 30 becomes "30".
		getUserInfo().set("charlevel", String.valueOf(level));
		getUserInfo().set("zoneId", zoneid);
		getUserInfo().set("zoneName", zonename);
		Log.d("giant", "roleLevelUp quadania");
	};

	public void setZoneId(String id) {
		getUserInfo().set("zoneId", id);
		Log.d("giant", "setZoneId quadania");
	};

	// 游戏退出
	public void quitQuadaNia() {
		Log.d("giant", "quit quadania");
		// Sent as code 4 with errcode 0 through the handler, so the listener hears of it later on
		// the main thread rather than during this call.
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		sendMessage(4, msg);
	};

	// 游戏登出
	public void logoutQuadania() {
	}

	public void setActivity(Activity activity) {
		// Also replaces the activity that newInstance bound, which preferences, dialogs and
		// intents use from then on.
		mActivity = activity;
		mLoginActivity = activity;
	}

	public void setTencentLoginType(int type) {
		mTencentLoginType = type;
	}

	public void onStartQuadaNia() {
		Log.d("giant", "onStart quadania");
	};

	public void onRestartQuadaNia() {
		Log.d("giant", "onRestart quadania");
	}

	public void onStopQuadaNia() {
		Log.d("giant", "onStop quadania");
	};

	public void onResumeQuadaNia() {
		Log.d("giant", "onResume quadania");
	};

	public void onSaveInstanceState(Bundle outState) {
		Log.d("giant", "onSaveInstanceState quadania");
	};

	public void onPauseQuadaNia() {
		Log.d("giant", "onPause quadania");
	};

	// 游戏销毁
	public void destroyQuadaNia() {
		Log.d("giant", "onDestroy quadania");
	};

	public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
		Log.d("giant", "onActivityResult quadania");
	};

	public void onNewIntentQuadaNia(Intent intent) {
		Log.d("giant", "onNewIntent quadania");
	};

	public void onConfigurationChangedQuadaNia(Configuration newConfig) {
		Log.d("giant", "onConfigurationChanged quadania");
	};

	public void openBBSZTGame(final String game_id, String channel_id) {
		Log.d("giant", "openBBS quadania");
		AsyncHttpClient client = new AsyncHttpClient();
		StringBuilder strUrl = new StringBuilder();
		// The config file name joins game id, app version, channel id and "android", so game 1001,
		// version 2.3.0 and channel 7 give 1001-2.3.0-7-android.json.
		strUrl.append("http://sdk.gamesdk.example/config/");
		strUrl.append(game_id);
		strUrl.append("-");
		strUrl.append(ZTDeviceInfo.getInstance().getAppVersionName());
		strUrl.append("-");
		strUrl.append(channel_id);
		strUrl.append("-");
		strUrl.append("android");
		strUrl.append(".json");
		Log.d("giant", strUrl.toString());
		client.get(strUrl.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				if (!TextUtils.isEmpty(content)) {
					Log.d("giant", content);
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject json = new JSONObject(response);
					// "extra" holds JSON as text, so it is read as a string and then parsed again.
					JSONObject configJsonObject = new JSONObject(json.getString("extra"));
					if (configJsonObject.has("bbs_url")) {
						String url = configJsonObject.getString("bbs_url");
						StringBuilder bbsUrl = new StringBuilder();
						bbsUrl.append("https://bbs.gamesdk.example/passport.php?action=auth");
						bbsUrl.append("&game_id=");
						bbsUrl.append(game_id);
						// The auth code from preferences is added only while logged in; otherwise
						// the parameter is sent empty.
						String auth_code = "";
						if (isLogined()) {
							auth_code = ZTSharedPrefs.getString(mActivity, "auth_code");
						}
						bbsUrl.append("&auth_code=");
						bbsUrl.append(auth_code);

						bbsUrl.append("&url=");
						// The forum target is URL-encoded so that its own query string stays
						// inside the url parameter.
						bbsUrl.append(URLEncoder.encode(url, "UTF-8"));
						Log.d("giant", "bbs url: " + url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(bbsUrl.toString()));
						mActivity.startActivity(intent);
					}
				} catch (Exception e) {
					// A missing key, bad JSON or no activity to handle the view intent is only
					// printed; the caller gets no message.
					e.printStackTrace();
				}
			}
		});
	};

	private static void newUserInfoInstance() {
		Constructor<?> constructor;
		try {
			// Reflection reaches the declared no-arg constructor of ZTUserInfo, made accessible
			// here. On success the previous map is replaced; on failure the old value, possibly
			// null, stays.
			constructor = ZTUserInfo.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object obj = constructor.newInstance();
			if (obj instanceof ZTUserInfo) {
				mInstanceUserInfo = (ZTUserInfo) obj;// 不由SDK初始化mInstanceUserInfo存在空指针异常
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs in a fixed order: fresh user info, then the properties file, then the subclass named by
	 * config.sdk.class. Because user info is rebuilt each time, session values such as accid are
	 * lost even when the lib instance is kept.
	 */
	public static boolean newInstance(Activity act) {
		synchronized (IZTLibBase.class) {
			Object obj = null;
			// 用反射方式调用配置中指定类的构造函数
			Constructor<?> constructor;
			newUserInfoInstance();
			// If the properties file can't be opened, the error is printed and the map stays
			// empty.
			try (InputStream in = act.getAssets().open("ztsdk_config.properties")) {
				Properties prop = new Properties();
				prop.load(in);
				mInstanceUserInfo.putAll(prop);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// An existing instance is kept and only rebound to the new activity below.
			if (mInstanceLib == null) {
				try {
					constructor = Class.forName(mInstanceUserInfo.get("config.sdk.class"))
							.getDeclaredConstructor();
					constructor.setAccessible(true);
					obj = constructor.newInstance();
					if (obj instanceof IZTLibBase) {
						mInstanceLib = (IZTLibBase) obj;
					}
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (null != mInstanceLib) {
				mInstanceLib.mActivity = act;
				mInstanceLib.mGameActivity = act;
			}

			// True only when a subclass instance exists after this call.
			return (null != mInstanceLib);
		}
	}

	public void callMethodByName(String functionName, JSONObject paramJSON) {
		// getMethod finds only public methods, inherited ones included, that take a single
		// JSONObject, on the runtime class of the singleton. A missing method or an exception
		// inside it is printed and ignored.
		Class<?> cls = getInstance().getClass();
		Method mtd;
		try {
			mtd = cls.getMethod(functionName, JSONObject.class);
			mtd.invoke(getInstance(), paramJSON);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final String getAppName() {
		return mAppName;
	}

	/**
	 * Returns false when not logged in or when an order request is already running. True means
	 * only that the request was sent; the outcome arrives later as code 19 with order_id, or as
	 * code 3 with errcode -1.
	 */
	public boolean payQuadaNia(ZTPayInfo payInfo) {

		Log.d("giant", "pay quadania");
		if (!isLogined())
			return false;
		if (isPaying())
			return false;

		mInstancePayInfo = payInfo;

		final RequestParams requestParams = new RequestParams();
		requestParams.put("adapter", getAdapter());
		requestParams.put("game_id", mInstanceUserInfo.get("game_id"));
		requestParams.put("channel_id", String.valueOf(getPlatform()));
		requestParams.put("zone_id", mInstanceUserInfo.get("zoneId"));
		requestParams.put("openid", mInstanceUserInfo.get("accid"));
		// The amount is kept in hundredths and sent in whole units, so 600 becomes "6.0" and 1999
		// becomes "19.99".
		requestParams.put("amount", String.valueOf(mInstancePayInfo.getAmount() / 100f));
		requestParams.put("os_type", "android");
		// 曲线发行渠道号参数
		ZTPromoterUtils promoter = ZTPromoterUtils.getInstance();
		promoter.init();
		String promoterId = promoter.getPromoterId();
		// The promoter id is sent only when it is non-empty.
		if (promoterId != null && !"".equals(promoterId))
			requestParams.put("promoter_id", promoterId);

		// 第三方发行广告标识渠道参数
		String ad_id = getUserInfo().get("config.ad_id");
		if (ad_id != null) {
			requestParams.put("ad_id", ad_id);
		}

		// A network login sends networkaccount; any other login type sends the stored account only
		// when it is non-empty.
		if (ZTSharedPrefs.getString(mActivity, "lastlogintype").equals("network")) {
			requestParams.put("account", ZTSharedPrefs.getString(mActivity, "networkaccount"));
		} else {

			String account = ZTSharedPrefs.getString(mActivity, "account");
			if (!account.equals("")) {
				requestParams.put("account", account);
			}

		}

		requestParams.put("product_id", mInstancePayInfo.getProductId());
		requestParams.put("product_name", mInstancePayInfo.getProductName());
		requestParams.put("server_name", mInstanceUserInfo.get("zoneName"));
		requestParams.put("character", mInstanceUserInfo.get("charname"));

		// 特殊渠道新增参数
		if (mInstancePayInfo.getToken() != null) {
			requestParams.put("vendor_access_token", mInstancePayInfo.getToken());
		}

		requestParams.put("uid", getUserInfo().get("accid"));
		requestParams.put("extra", mInstancePayInfo.getExtra());
		requestParams.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		requestParams.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		requestParams.put("imei", ZTDeviceInfo.getInstance().getDeviceId());

		Method mtd;
		try {
			// Optional hook: a public PreOrder(RequestParams) on the subclass can add or change
			// parameters before the request goes out; if it is absent, the lookup error is printed
			// and the request goes out unchanged.
			mtd = getInstance().getClass().getMethod("PreOrder", RequestParams.class);
		} catch (NoSuchMethodException e1) {
			mtd = null;
			e1.printStackTrace();
		}
		if (null != mtd) {
			try {
				mtd.invoke(getInstance(), requestParams);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}

		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = getPayUrl();
		ZTGiantCommonUtils.ZTLog.d(strUrl + "?" + requestParams.toString());
		client.get(strUrl, requestParams, new AsyncHttpResponseHandler() {
			private void failure() {
				ZTMessage msg = new ZTMessage();
				msg.errcode = -1;
				IZTLibBase.this.sendMessage(3, msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Every response path clears the paying flag before handling the result, so a
				// failed order never blocks the next attempt.
				clearPaying();
				failure();
			}

			@Override
			public void onSuccess(String response) {
				ZTGiantCommonUtils.ZTLog.d(response);

				clearPaying();
				try {
					JSONObject json = new JSONObject(response);
					// A reply without "code" keeps -1 and is treated as a failure.
					int errCode = -1;
					if (json.has("code")) {
						errCode = json.getInt("code");
					}
					if (errCode == 0) {
						if (json.has("extra")) {
							mInstancePayInfo.setJsonExtra(json.getJSONObject("extra"));
						}

						// getString throws when order_id is absent, which takes the JSON catch
						// below: an alert, then code 3.
						String orderStr = json.getString("order_id");
						if (null != orderStr && orderStr.length() != 0) {
							mInstancePayInfo.setOrderId(orderStr);
						} else {
							ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "创建订单失败");
							failure();
							return;
						}
						final String order_id = orderStr;
						// Posting to the main handler runs the listener message and
						// postPayQuadaNia on the UI thread, code 19 first and the hook second.
						libBaseHandler.post(new Runnable() {
							@Override
							public void run() {
								ZTMessage msg = new ZTMessage();
								msg.errcode = 0;
								msg.put("order_id", order_id);
								IZTLibBase.this.sendMessage(19, msg);
								postPayQuadaNia();
							}

						});
					} else {
						failure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "Json解析失败");
					failure();
				}

			}
		});
		return true;
	}

	/**
	 * Sends the same request as payQuadaNia and shares its paying flag, so only one of the two can
	 * run at once. Errors are logged rather than shown in dialogs, and success calls
	 * noticeQuadaNiaService instead of postPayQuadaNia.
	 */
	public boolean createOrderQuadaNia(ZTPayInfo payInfo) {

		Log.d("giant", "pay quadania");
		if (!isLogined())
			return false;
		if (isPaying())
			return false;

		mInstancePayInfo = payInfo;

		final RequestParams requestParams = new RequestParams();
		requestParams.put("adapter", getAdapter());
		requestParams.put("game_id", mInstanceUserInfo.get("game_id"));
		requestParams.put("channel_id", String.valueOf(getPlatform()));
		requestParams.put("zone_id", mInstanceUserInfo.get("zoneId"));
		requestParams.put("openid", mInstanceUserInfo.get("accid"));
		requestParams.put("amount", String.valueOf(mInstancePayInfo.getAmount() / 100f));
		requestParams.put("os_type", "android");
		// 曲线发行渠道号参数
		ZTPromoterUtils promoter = ZTPromoterUtils.getInstance();
		promoter.init();
		String promoterId = promoter.getPromoterId();
		if (promoterId != null && !"".equals(promoterId))
			requestParams.put("promoter_id", promoterId);

		// 第三方发行广告标识渠道参数
		String ad_id = getUserInfo().get("config.ad_id");
		if (ad_id != null) {
			requestParams.put("ad_id", ad_id);
		}

		if (ZTSharedPrefs.getString(mActivity, "lastlogintype").equals("network")) {
			requestParams.put("account", ZTSharedPrefs.getString(mActivity, "networkaccount"));
		} else {

			String account = ZTSharedPrefs.getString(mActivity, "account");
			if (!account.equals("")) {
				requestParams.put("account", account);
			}

		}

		requestParams.put("product_id", mInstancePayInfo.getProductId());
		requestParams.put("product_name", mInstancePayInfo.getProductName());
		requestParams.put("server_name", mInstanceUserInfo.get("zoneName"));
		requestParams.put("character", mInstanceUserInfo.get("charname"));

		// 特殊渠道新增参数
		if (mInstancePayInfo.getToken() != null) {
			requestParams.put("vendor_access_token", mInstancePayInfo.getToken());
		}

		requestParams.put("uid", getUserInfo().get("accid"));
		requestParams.put("extra", mInstancePayInfo.getExtra());
		requestParams.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		requestParams.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		requestParams.put("imei", ZTDeviceInfo.getInstance().getDeviceId());

		Method mtd;
		try {
			mtd = getInstance().getClass().getMethod("PreOrder", RequestParams.class);
		} catch (NoSuchMethodException e1) {
			mtd = null;
			e1.printStackTrace();
		}
		if (null != mtd) {
			try {
				mtd.invoke(getInstance(), requestParams);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}

		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = getPayUrl();
		ZTGiantCommonUtils.ZTLog.d(strUrl + "?" + requestParams.toString());
		client.get(strUrl, requestParams, new AsyncHttpResponseHandler() {
			private void failure() {
				ZTMessage msg = new ZTMessage();
				msg.errcode = -1;
				IZTLibBase.this.sendMessage(3, msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				clearPaying();
				failure();
			}

			@Override
			public void onSuccess(String response) {
				ZTGiantCommonUtils.ZTLog.d(response);
				clearPaying();
				try {
					JSONObject json = new JSONObject(response);
					int errCode = -1;
					if (json.has("code")) {
						errCode = json.getInt("code");
					}
					if (errCode == 0) {
						if (json.has("extra")) {
							mInstancePayInfo.setJsonExtra(json.getJSONObject("extra"));
						}

						String orderStr = json.getString("order_id");
						if (null != orderStr && orderStr.length() != 0) {
							mInstancePayInfo.setOrderId(orderStr);
						} else {
							Log.d("giant", "createOrderQuadaNia 创建订单失败");
							failure();
							return;
						}
						final String order_id = orderStr;
						libBaseHandler.post(new Runnable() {
							@Override
							public void run() {
								ZTMessage msg = new ZTMessage();
								msg.errcode = 0;
								msg.put("order_id", order_id);
								IZTLibBase.this.sendMessage(19, msg);
								noticeQuadaNiaService();
							}

						});
					} else {
						failure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("giant", "createOrderQuadaNia Json解析失败");
					failure();
				}

			}
		});
		return true;
	}
	
	// createOrderZTGame成功后触发此通知，由具体渠道实现
	public void noticeQuadaNiaService() {
	};

	public void switchAccountQuadaNia() {
		Log.d("giant", "switchAccount quadania");
	}

	public final void sendMessage(int state, ZTMessage data) {
		// May be called from any thread; the message is queued and delivered in order on the main
		// looper through dispatchMessage above.
		Message msg = libBaseHandler.obtainMessage();
		msg.what = state;
		msg.obj = data;
		libBaseHandler.sendMessage(msg);
	}

	public final Context getContext() {
		return mActivity;
	}

	/**
	 * Capability flags default to false; channel subclasses override them to report their own
	 * dialogs, account switching or center.
	 */
	public boolean isDisplayGameDialog() {
		return false;
	}

	public boolean isHasQuitDialog() {
		return false;
	}

	public boolean isHasSwitchAccountQuadaNia() {
		return false;
	}

	public boolean isHasCenterQuadaNia() {
		return false;
	}

	public final boolean getDebugMode() {
		return mDebugMode;
	}

	public String getSDKVersion() {
		return mSDKVersionName;
	}

	public String getFrameworkVersion() {
		return FRAMEWORK_VERSION;
	}

	public long getSDKVersionCode() {
		return mSDKVersionCode;
	}

	public String getChannelSDKVersion() {
		return CHANNEL_SDKVERSION;
	}

	/**
	 * Reads the same config file as openBBSZTGame, built from stored game_id and getPlatform. Code
	 * 20 carries errcode 0 only when channel_config holds a non-empty qq_group_key; a missing key,
	 * bad JSON or a failed request all give errcode -1.
	 */
	public void isHasJoinQQGroup() {
		String gameId = getUserInfo().get("game_id");
		int channelId = getPlatform();
		AsyncHttpClient client = new AsyncHttpClient();
		StringBuilder strUrl = new StringBuilder();
		strUrl.append("http://sdk.gamesdk.example/config/");
		strUrl.append(gameId);
		strUrl.append("-");
		strUrl.append(ZTDeviceInfo.getInstance().getAppVersionName());
		strUrl.append("-");
		strUrl.append(channelId);
		strUrl.append("-");
		strUrl.append("android");
		strUrl.append(".json");
		Log.d("giant", strUrl.toString());
		client.get(strUrl.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Log.d("giant", "" + content);
				ZTMessage msg = new ZTMessage();
				msg.errcode = -1;
				// Sent through the singleton rather than this instance, so getInstance must still
				// be set when the response arrives.
				IZTLibBase.getInstance().sendMessage(20, msg);
			}

			@Override
			public void onSuccess(String response) {
				Log.d("giant", response);
				super.onSuccess(response);
				ZTMessage msg = new ZTMessage();
				msg.errcode = -1;
				try {
					JSONObject json = new JSONObject(response);
					JSONObject jObject = null;
					if (json.has("channel_config")) {
						jObject = json.getJSONObject("channel_config");
					}
					if (null != jObject) {
						String keyString = null;
						if (jObject.has("qq_group_key")) {
							keyString = jObject.getString("qq_group_key");
						}
						if (!TextUtils.isEmpty(keyString)) {
							qqGroupKey = keyString;
							msg.errcode = 0;
						} else {
							Log.d("giant", "quadania not config the key of QQ group");
						}
					}
				} catch (Exception e) {
					Log.d("giant", "quadania get channel config error");
				}
				IZTLibBase.getInstance().sendMessage(20, msg);
			}
		});
	}

	public void joinQQGroup() {
		Log.d("giant", "joinQQGroup quadania qqGroupKey=" + qqGroupKey);
		// Uses the key kept by the last successful isHasJoinQQGroup; the intent is built with
		// whatever value is held then.
		joinQQGroupWithKey(qqGroupKey);
	}

	private void joinQQGroupWithKey(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		// With no app to handle the deep link, startActivity throws, and the catch shows a long
		// toast instead of crashing.
		try {
			mActivity.startActivity(intent);
		} catch (Exception e) {
			ZTGiantCommonUtils.ZTToast.showLong(mActivity, "未安装手Q或安装的版本不支持");
		}
	}

}
