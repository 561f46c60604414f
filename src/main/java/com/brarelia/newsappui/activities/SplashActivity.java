/*
 * Launch screen with no layout. It records an app-launch event, locks small screens to portrait,
 * and on resume forwards the intent's extras and any deep-link URI to the main activity before
 * finishing.
 */
package com.brarelia.newsappui.activities;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ActivityStarter;

public class SplashActivity extends NBCActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracked before super.onCreate runs.
        eventTracker.trackEventAppLaunch();
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.isLargeLayout)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        startNextActivity();
    }

    @Override
    public void setContentView() {}

    protected void startNextActivity() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        Uri uri = getIntent().getData();
        // A URI with a non-empty last path segment is passed whole under "id"; otherwise no "id"
        // is added.
        if (uri != null && !TextUtils.isEmpty(uri.getLastPathSegment())) {
            extras.putString("id", uri.toString());
        }
        ActivityStarter.startMainActivity(this, extras);

        // Fade the next activity in over the current one
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        // Finished so back navigation does not return here.
        finish();
    }
}
