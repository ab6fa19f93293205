/*
 * Wraps an Android WebView in a RelativeLayout with small back and forward buttons and a spinning
 * progress indicator, and returns that layout from getNativeView. initView builds every child
 * view, loads the URL stored by setURL, and adds the children to the layout on the UI thread. The
 * item listens for touches and clicks on both buttons: a touch darkens the pressed button, and the
 * following click moves through the page history and restores the colour. The inner web view
 * client shows the indicator while a page loads.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.ui.Style;

public class AndroidWebViewItem extends AndroidNativeItem implements View.OnClickListener, View.OnTouchListener {
	private static final int ID_BACK = 100;
	private static final int ID_FORWARD = 101;

	private WebView m_webView;
	private RelativeLayout m_layout;
	private Button m_btnBack;
	private Button m_btnForward;
	private int m_backgroundColor;
	private ProgressBar m_pbStatus;
	/**
	 * Read once, inside initView, so setURL must be called before the view is built; a later
	 * setURL only stores the string.
	 */
	private String m_url = "";

	// //////////////////////////////////////////////////////////////////////////////
	// C O N S T R U C T O R S
	// //////////////////////////////////////////////////////////////////////////////

	public AndroidWebViewItem(ClientContext context) {
		super(context);
	}

	public AndroidWebViewItem(ClientContext context, Style style) {
		super(context, style);
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// P U B L I C   M E T H O D S
	// //////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.android.AndroidNativeItem#getNativeView() */
	@Override
	public View getNativeView() {
		// Stays null until initView has run.
		return m_layout;
	}
	
	public void setURL(String url) {
		m_url = url;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// P R O T E C T E D   M E T H O D S
	// //////////////////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.android.AndroidNativeItem#initView() */
	@Override
	protected void initView() {
		m_backgroundColor = Color.rgb(0xE6, 0xE6, 0xE6);

		// The bridge serves as the view Context and, at the end of this method, is cast to an
		// Activity for runOnUiThread, so it must be an Activity.
		Context activity = ((AndroidMidlet)getClientContext()).getMidletBridge();
		m_layout = new RelativeLayout(activity);

		// web view
		m_webView = new WebView(activity);
		m_webView.setWebViewClient(new SODAWebViewClient());
		m_webView.getSettings().setJavaScriptEnabled(true);

		// Sizes scale with the style's resize factor; a factor of 2.0 gives 2 px padding and a 120
		// px base size, from which the buttons, indicator and web view offset are all derived.
		int basePadding = (int) (1.0f * Style.ANDROID_RESIZE_FACTOR);
		m_layout.setPadding(basePadding, basePadding, basePadding, basePadding);

		int baseSize = (int) (60.0f * Style.ANDROID_RESIZE_FACTOR);

		// A factor of exactly 1.0 uses a fixed 35 px base instead of 60, which makes the indicator
		// 7 px, its margins 3 px and the web view offset 14 px.
		if (Style.ANDROID_RESIZE_FACTOR == 1.0f)
			baseSize = 35;

		// back button
		m_btnBack = new Button(activity);
		m_btnBack.setId(ID_BACK);
		m_btnBack.setOnClickListener(this);
		m_btnBack.setText("<");
		m_btnBack.setOnTouchListener(this);
		m_btnBack.setBackgroundColor(m_backgroundColor);
		
		RelativeLayout.LayoutParams paramBack = new RelativeLayout.LayoutParams(baseSize, baseSize);
		// -1 is RelativeLayout.TRUE, so these rules pin the back button to the top-left corner.
		paramBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		paramBack.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		m_btnBack.setLayoutParams(paramBack);

		// forward button
		m_btnForward = new Button(activity);
		m_btnForward.setId(ID_FORWARD);
		m_btnForward.setOnClickListener(this);
		m_btnForward.setText(">");
		m_btnForward.setOnTouchListener(this);
		m_btnForward.setBackgroundColor(m_backgroundColor);
		
		RelativeLayout.LayoutParams paramForward = new RelativeLayout.LayoutParams(baseSize, baseSize);
		// No alignment rules are added, so the forward button sits at the top and is shifted right
		// by one button width to lie beside the back button.
		paramForward.leftMargin = baseSize;
		m_btnForward.setLayoutParams(paramForward);

		// processing
		int baseProgress = (int) ((float) baseSize * 0.2f);
		m_pbStatus = new ProgressBar(activity);
		RelativeLayout.LayoutParams paramLabel = new RelativeLayout.LayoutParams(baseProgress, baseProgress);
		paramLabel.topMargin = (int) (((float) baseSize) * 0.1f);
		paramLabel.leftMargin = (int) (((float) baseSize) * 0.1f);
		m_pbStatus.setLayoutParams(paramLabel);

		m_layout.setBackgroundColor(m_backgroundColor);

		// Uses whatever m_url holds at this point; with no setURL call it is the empty string.
		m_webView.loadUrl(m_url);

		// on API levels below 9, request focus whenever the web view is touched
		if(Build.VERSION.SDK_INT < 9) {
			m_webView.requestFocus(View.FOCUS_DOWN);  
			// The listener returns false, so the web view still handles every touch itself; it
			// only asks for focus on press and release when the view lacks it.
			m_webView.setOnTouchListener(new View.OnTouchListener() {  
				public boolean onTouch(View v, MotionEvent event) {  
				  switch (event.getAction()) {  
				    case MotionEvent.ACTION_DOWN:  
				    case MotionEvent.ACTION_UP:  
				      if (!v.hasFocus()) {  
				        v.requestFocus();  
				      }  
				   }  
				  return false;  
				}  
			});  
		}
		RelativeLayout.LayoutParams paramWebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The web view fills the layout but starts 0.4 of the base size down, so the buttons,
		// which are added after it, are drawn over its top edge.
		paramWebView.topMargin = (int) ((float) baseSize * 0.4f);

		m_webView.setLayoutParams(paramWebView);
		m_webView.getSettings().setBuiltInZoomControls(true);

		((Activity) activity).runOnUiThread(new Runnable() {
			public void run() {
				m_layout.addView(m_webView);
				m_layout.addView(m_btnBack);
				m_layout.addView(m_btnForward);
				m_layout.addView(m_pbStatus);
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View) */
	public void onClick(View view) {
		// Navigation happens only when the history allows it, so pressing back on the first page
		// just resets the colour.
		switch (view.getId()) {
		case ID_BACK:
			if (m_webView.canGoBack()) {
				m_webView.goBack();
			}
			break;
		case ID_FORWARD:
			if (m_webView.canGoForward()) {
				m_webView.goForward();
			}
			break;
		}

		((Button) view).setBackgroundColor(m_backgroundColor);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent) */
	public boolean onTouch(View view, MotionEvent me) {
		// Only ACTION_DOWN is handled: the pressed button keeps a darker grey until onClick resets
		// it.
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((Button) view).setBackgroundColor(0xFFCCCCCC);
			break;
		}

		return false; // false allow clicking happen
	}

	/* 
	 * Invoked when browser is loading the url. Uses this client to handle the url
	 * loading instead of using the override web view client.
	 */
	private class SODAWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			super.onPageStarted(view, url, icon);
			
			// Shown at the start of each page load and hidden again in onPageFinished.
			m_pbStatus.setVisibility(View.VISIBLE);
		}
		
		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String) */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			m_pbStatus.setVisibility(View.GONE);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String) */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load into this same view, so browsing stays inside the item.
			view.loadUrl(url);
			return false;
		}
	}
}
