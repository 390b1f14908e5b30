package com.IxteBex;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web page dialog that TQWebAdapter opens over the game: a title line above a WebView.
 */
public class TQWebDlg extends Dialog
{
	private TextView mTitleView;
	private WebView mWebView;

	public TQWebDlg( Activity context )
	{
		super( context, android.R.style.Theme_NoTitleBar_Fullscreen );
		LinearLayout layout = new LinearLayout( context );
		layout.setOrientation( LinearLayout.VERTICAL );
		mTitleView = new TextView( context );
		mWebView = new WebView( context );
		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.setWebViewClient( new WebViewClient() );
		layout.addView( mTitleView );
		layout.addView( mWebView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT ) );
		setContentView( layout );
	}

	public void loadURL( String strUrl, String strTitle )
	{
		mTitleView.setText( strTitle );
		mWebView.loadUrl( strUrl );
	}
}
