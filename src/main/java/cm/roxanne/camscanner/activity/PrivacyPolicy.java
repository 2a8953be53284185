/*
 * Static screen whose text comes from its layout; the code only tints the status bar and handles
 * back.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cm.roxanne.camscanner.R;

/**
 * Shows the app's privacy policy (string privacy_text); back returns to the drawer's screen.
 */
public class PrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // setStatusBarColor exists from Lollipop on, so older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
    }

    public void back(View v) {
        onBackPressed();
    }
}
