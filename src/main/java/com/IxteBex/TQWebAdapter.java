/*
 * Lets native code open web pages in a TQWebDlg and send web events back. The shared instance
 * holds the activity and GL view given by SetGLSurfaceView, a resource directory and the most
 * recent dialog. The open methods build a URL, then create and show the dialog on the UI thread.
 * TQWebEvent2JniCall moves to the GL thread before calling the native TQWebEvent. SetGLSurfaceView
 * must come first: until then the open methods do nothing, and the event call would dereference a
 * null view.
 */
package com.IxteBex;

import android.app.Activity;

public class TQWebAdapter {

	private static TQWebAdapter instance = new TQWebAdapter();
	private Activity mainActivity = null;
	protected C3GLSurfaceView mGLView;
	
	private String strDestResPath;
	
	private TQWebDlg mWebDlg;
	
	private TQWebAdapter()
	{
		
	}
	
	public static TQWebAdapter sharedInstance()
	{
		return instance;
	}

	public void SetGLSurfaceView( Activity context, C3GLSurfaceView Surface )
	{
		mainActivity = context;
		mGLView = Surface;
	}
	
	public Activity GetMainActivity()
	{
		return mainActivity;
	}
	
	public C3GLSurfaceView GetSurfaceView()
	{
		return mGLView;
	}
	
	public String GetResPath()
	{
		return strDestResPath;
	}
	
	public void setDestResPath( String DestResPath )
	{
		strDestResPath = DestResPath;
	}
	
	public void openWeb( final String strUrl, final String strTitle )
	{		
		if ( mainActivity != null && !"".equals( strUrl ) )
		{
			final String strURLText = strUrl;
			final String strTitleText = strTitle;
			
			mainActivity.runOnUiThread(new Runnable() 
			{		
				@Override
				public void run() 
				{
					mWebDlg = new TQWebDlg( mainActivity );
					mWebDlg.show();			
					mWebDlg.loadURL( strURLText, strTitleText );
				}
			});		
		}
	}
	
	public void openLocalWeb( String strFilePath, final String strTitle )
	{
		if ( mainActivity != null && !"".equals( strFilePath ) )
		{		
			final String strURL = "file://" + strDestResPath + "/" + strFilePath;
			strURL.replaceAll("//", "/");
			final String strTitleText = strTitle;
			
			mainActivity.runOnUiThread(new Runnable() 
			{		
				@Override
				public void run() 
				{
					mWebDlg = new TQWebDlg( mainActivity );
					mWebDlg.show();			
					mWebDlg.loadURL( strURL, strTitleText );
				}
			});
		}	
	}
	
	public void showWeb()
	{
		if ( mWebDlg != null ) {
			mWebDlg.show();
		}
	}
	
	public int TQWebEvent2JniCall( final int nEventID, final int wParam, final int lParam )
	{
		// queueEvent runs the native call later on the GL rendering thread, so the returned 0
		// never reflects its outcome.
		mGLView.queueEvent( new Runnable() {
			@Override
			public void run() {
				TQWebEvent( nEventID, wParam, lParam );
			}
		});
		 return 0;
	}
	
	public static native int TQWebEvent( int nEventID, int wParam, int lParam );	
}
