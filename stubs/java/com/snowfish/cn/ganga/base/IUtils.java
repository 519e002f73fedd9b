package com.snowfish.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the Yijie (snowfish) SDK's utilities: the channel id of this build, "{XXXXXXXX-XXXXXXXX}",
 * from the manifest's meta-data com.snowfish.channelid.
 */
public class IUtils {

	public static String getChannelId(Context context) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData.getString("com.snowfish.channelid");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
