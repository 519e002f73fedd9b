/*
 * Gathers layout, icon and app-name resource IDs from the huawei R class into static fields.
 */
package com.quadania.loltd;

import com.quadania.loltd.huawei.R;

public class RPackage
{
	// 欢迎界面
	static public int s_weilcomID = R.layout.welcome_loltd;
	// 图标
	static public int s_drawableIconID = R.drawable.icon;
	
	
	// 应用名字
	static public int s_appNameID = R.string.app_name;
}
