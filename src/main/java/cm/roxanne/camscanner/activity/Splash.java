package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen: notes whether the app came from the Play store (ads are requested only then)
 * and opens Home.
 */
public class Splash extends Activity {

    public static boolean isfromplay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String installer = null;
        try {
            installer = getPackageManager().getInstallerPackageName(getPackageName());
        } catch (IllegalArgumentException e) {
        }
        isfromplay = "com.android.vending".equals(installer);
        startActivity(new Intent(this, CM_CAM_SCAN_Home.class));
        finish();
    }
}
