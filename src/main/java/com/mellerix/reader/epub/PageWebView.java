/*
 * Renders a page URL in an off-screen WebView built on the application context and hands snapshots
 * of it to a PageBitmapListener. The constructor only configures the view and stores the URL;
 * loading starts in loadWithScript. That method installs clients that run an optional javascript:
 * URL once the page is done, and that capture a bitmap whenever a new picture is drawn at full
 * progress. cancel has effect only before loadWithScript, the one place the flag is read.
 */
package com.mellerix.reader.epub;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellerix.reader.util.BitmapUtils;
import com.syridex.core2.BaseApplication;

public class PageWebView
{
	private final static String TAG = PageWebView.class.getSimpleName();
	Bitmap pageBitmap = null;
	String url = "";
	PageBitmapListener bitmapListener;
	boolean cancelled;
	WebView webView;

	public interface PageBitmapListener
	{
		void onPageBitmap(Bitmap pageBitmap, String pageId, boolean isPageReady);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public PageWebView( String url, PageBitmapListener bitmapListener)
	{
		cancelled = false;
		this.webView = new WebView(BaseApplication.instance);
		this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG |
                Paint.LINEAR_TEXT_FLAG |
                Paint.SUBPIXEL_TEXT_FLAG));
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setDrawingCacheEnabled(true);

		if (Build.VERSION.SDK_INT > 21)
		{
		}

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only move events are consumed, so the page cannot be scrolled while taps still
				// reach the WebView.
				boolean disableTouch = event.getAction() == MotionEvent.ACTION_MOVE;
				return disableTouch;
			}
		});

		webView.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				// Consuming every long press keeps the WebView from starting text selection or
				// showing a context menu.
				return true;
			}
		});

		webView.setClickable(false);
		webView.setLongClickable(false);
		webView.setHapticFeedbackEnabled(false);
		// Initial scale 1 with a wide viewport and overview mode zooms the page out to fit its
		// full width, and text zoom 100 ignores the system font size.
		webView.setInitialScale(1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setTextZoom(100);
		this.url = url;
		this.bitmapListener = bitmapListener;

	}

	public void cancel()
	{
		this.cancelled = true;
	}

	public void loadWithScript(final String script)
	{
		webView.setWebChromeClient(new WebChromeClient()
		{
			public void onConsoleMessage(String message, int lineNumber, String sourceID)
			{
				Log.d(TAG, String.format("%s @ %d: %s", message, lineNumber, sourceID));
			}

			public boolean onConsoleMessage(ConsoleMessage cmsg)
			{
				Log.d(TAG, String.format("%s @ %d: %s", cmsg.message(), cmsg.lineNumber(), cmsg.sourceId()));
				return true;
			}

		    @Override
		    public void onProgressChanged(WebView view, int progress)
		    {
		    	// The script is loaded both here at progress 100 and in onPageFinished, so it may
		    	// run more than once per page; scripts such as class add or remove calls tolerate
		    	// that.
		    	if (progress == 100 && script != null)
		    	{
					Log.d(TAG, "running javascript: " + script);
		    		view.loadUrl(script);
		    	}
		    }
		});

	    webView.setWebViewClient(new WebViewClient()
	    {
	    	@Override
	    	public void onPageFinished(WebView view,String url)
	    	{
	    		if (script != null)
	    		{
					Log.d(TAG, "running javascript: " + script);
		    		view.loadUrl(script);
	    		}
	    	}
	    });

		webView.setPictureListener(new WebView.PictureListener()
		{
			@Override
			public void onNewPicture(WebView view, Picture picture)
			{
				try
				{
					// Capturing only at full progress keeps partial renders from being reported.
					// Each later repaint at 100 reports again, with the page's original URL as
					// pageId.
					if (view.getProgress() == 100 && bitmapListener != null)
					{
						Log.d(TAG, "newPicture equals: " + view.getOriginalUrl() + " view progress: " + view.getProgress());
						pageBitmap = null;
						pageBitmap = BitmapUtils.captureViewBitmap(view);
						bitmapListener.onPageBitmap(pageBitmap, view.getOriginalUrl(), true);
					}
				}
				catch (Exception ex)
				{
					Log.d(TAG, "error on picture listener: " + ex.getMessage());
				}
			}
		});

		if (cancelled == false)
		{
			Log.d(TAG, "loading URL: " + url);
			webView.loadUrl(url);
		}
	}

	public void redraw()
	{
		if (webView != null)
		{
			webView.invalidate();
		}
	}

	public WebView getWebView()
	{
		return webView;
	}

	public void loadUrl(String url)
	{
		webView.loadUrl(url);
		if (bitmapListener != null)
		{
			// The capture follows loadUrl at once without waiting for the load, and it reports the
			// constructor's URL rather than the argument.
			pageBitmap = null;

			pageBitmap = BitmapUtils.captureViewBitmap(webView);

			bitmapListener.onPageBitmap(pageBitmap, this.url, true);
		}
	}
}
