/*
 * Keeps navigation inside the competition WebView. Each link is loaded into the same view, and
 * returning true tells the WebView that the app handled it.
 */
package com.valrara.thin.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CompetitionWebViewClient extends WebViewClient {
    	
    	final CompetitionWebActivity activity;
    	
    	CompetitionWebViewClient(CompetitionWebActivity activity) {
    		super();
    		this.activity = activity;
    	}    	
    	
    	@Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {    
            view.loadUrl(url);  
            return true;  
        }
    }
