package com.nd.OnePiece;

import android.app.Activity;
import android.os.Bundle;

import com.IxteBex.C3GLSurfaceView;
import com.IxteBex.TQSensorAdapter;
import com.IxteBex.TQWebAdapter;
import com.IxteBex.tqEditBoxDialog;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;

/**
 * The game's launcher activity: loads the engine, shows its GL view and sets the glue going.
 */
public class OnePieceActivity extends Activity {

    static {
        System.loadLibrary("game");
    }

    private C3GLSurfaceView mGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLView = new C3GLSurfaceView(this);
        setContentView(mGLView);

        TQWebAdapter.sharedInstance().SetGLSurfaceView(this, mGLView);
        TQWebAdapter.sharedInstance().setDestResPath(getFilesDir().getAbsolutePath());
        tqEditBoxDialog.mMainView = mGLView;
        TQSensorAdapter.sharedInstance().UseSensor(this);
        TQSensorAdapter.sharedInstance().Start();

        NdAppInfo appInfo = new NdAppInfo();
        appInfo.setCtx(this);
        appInfo.setAppId(100010);
        appInfo.setAppKey("YOUR_APP_KEY");
        NdCommplatform.getInstance().initial(NdCommplatform.SCREEN_ORIENTATION_LANDSCAPE, appInfo);
        NdCommplatform.getInstance().setOnSessionInvalidListener(new NdMiscCallbackListener.OnSessionInvalidListener() {
            public void onSessionInvalid() {
                NdCommplatform.getInstance().ndLogin(OnePieceActivity.this, null);
            }
        });
        NdCommplatform.getInstance().setOnSwitchAccountListener(new NdMiscCallbackListener.OnSwitchAccountListener() {
            public void onSwitchAccount(int code) {
                if (code == -4) {
                    NdCommplatform.getInstance().ndLogin(OnePieceActivity.this, null);
                }
            }
        });
        NdCommplatform.getInstance().setOnPlatformBackground(new NdMiscCallbackListener.OnPlatformBackground() {
            public void onPlatformBackground() {
                mGLView.requestFocus();
            }
        });
    }
}
