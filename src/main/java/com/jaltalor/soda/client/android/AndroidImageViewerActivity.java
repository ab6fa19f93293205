/*
 * Full-screen activity that shows one image file, whose path comes in the EXTRA_PATH intent extra,
 * inside a zoomable WebView, with a grey-tinted close icon in the top-right corner that finishes
 * the activity. The image and the icon are each built in their own try block, so if one fails a
 * text message appears and the other is still shown.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.soda.client.micro.ImageUtils;

import de.belrovo.polish.android.lcdui.Image;

public class AndroidImageViewerActivity extends Activity
{
	public static final String EXTRA_PATH = "file.path";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects requestWindowFeature once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        final RelativeLayout main = new RelativeLayout(this);
        setContentView(main);
		
		try
		{
			Intent intent = getIntent();
			String path = intent.getStringExtra(EXTRA_PATH);
			WebView webview = new WebView(this);
			RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imageParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			// Loads any navigated URL in this same WebView rather than handing it to another app.
			webview.setWebViewClient(new WebViewClient()
			{
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return true;
				}
			});
			webview.setInitialScale(95);
			webview.getSettings().setCacheMode(2 /* LOAD_NO_CACHE */);
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		    webview.getSettings().setUseWideViewPort(true);
		    webview.getSettings().setBuiltInZoomControls(true);
		    webview.getSettings().setUseWideViewPort(true);
		    webview.getSettings().setLoadWithOverviewMode(true);
		    webview.getSettings().setSupportZoom(true);
		    
		    // The display width in pixels becomes the viewport width, so the page is laid out at
		    // screen width and then shown at initial-scale 0.65.
		    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			webview.loadDataWithBaseURL("file:///android_asset/", "<html><head><meta name=\"viewport\" content=\"width=" + screenWidth + ", initial-scale=0.65\" /></head><body><img id='main_image' src='file:///" + path + "'/></body></html>", "text/html", "utf-8", null);
			
			main.addView(webview, imageParam);				
		}
		catch(Exception e)
		{
			TextView message = new TextView(this);
            message.setText("Failed load image.");
            main.addView(message);
		}
		
		try
		{
			ImageView xImageView = new ImageView(this);
			Bitmap iconBitmap = getIconX();
			// The icon is copied into a new ARGB_8888 bitmap of the same size through a SRC_ATOP
			// filter, which paints opaque grey 224 wherever the icon has alpha, giving a uniform
			// light grey shape.
			Bitmap dest = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);
			Paint filter = new Paint();
			int greyVal = 224;
			filter.setColorFilter(new PorterDuffColorFilter(Color.argb(255, greyVal, greyVal, greyVal), PorterDuff.Mode.SRC_ATOP));
			canvas.drawBitmap(iconBitmap, 0, 0, filter);
			iconBitmap = null;
			System.gc();
			xImageView.setImageBitmap(dest);
			// setAlpha(int) takes 0–255, so 160 makes the icon partly transparent.
			xImageView.setAlpha(160);
			xImageView.setClickable(true);
			xImageView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) 
				{
					finish();
				}
			});	
			float dpValue = 20;
			//Margin in DP to make everything identical across devices. Get the DisplayMetrics to convert DP into integer
			final float scale = AndroidApplicationContext.getContext().getResources().getDisplayMetrics().density;
        	// Converts 20 dp to pixels; at density 2.0 the margin is 40 px.
        	int margin = (int) (dpValue * scale);
        	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param.rightMargin = margin;
			param.topMargin = margin;
        	main.addView(xImageView, param);
		}
		catch(Exception e)
		{
			TextView message = new TextView(this);
            message.setText("Failed load cancel icon.");
            main.addView(message);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Loads "icon_delete" through ImageUtils and returns its bitmap; any exception here is caught
	 * by onCreate's second try, which shows the cancel-icon message.
	 */
	private Bitmap getIconX()
	{
		Image icon = ImageUtils.loadIcon("icon_delete");
    	return icon.getBitmap();	
	}
}
