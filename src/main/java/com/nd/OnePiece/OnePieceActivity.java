package com.nd.OnePiece;

import android.app.Activity;
import android.os.Bundle;

import com.IxteBex.C3GLSurfaceView;
import com.IxteBex.TQSensorAdapter;
import com.IxteBex.TQWebAdapter;
import com.IxteBex.tqEditBoxDialog;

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
    }
}
