// Stand-in for the zbar QR scanner's com.zbar.lib.CaptureActivity (not available here).
// There is no camera, so the screen closes at once without a result.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
