package com.alnenix.hx;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The SDK's activities: full screen on request, and permission answers passed on to
 * PermissionManager.
 */
public class BaseActivity extends Activity {

    public void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
