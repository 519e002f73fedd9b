/*
 * Loads each requested URL in the same WebView; returning true stops the system from handling it
 * elsewhere.
 */
package com.quadania.loltd;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LOLTDWebViewClient extends WebViewClient {
	@Override  
	public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	    view.loadUrl(url);  
	    return true;  
	  }  
}
