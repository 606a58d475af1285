package com.zallato.soapvpn;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zallato.soapvpn.adapter.IntroAdapter;

/**
 * Launcher: shows the five intro slides the first time, afterwards goes straight to registration.
 */
public class IntroActivity extends AppCompatActivity implements IntroAdapter.OngoingInterface {

    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    // Static so IntroAdapter can move the pages.
    public static ViewPager viewPager;
    // Kept for the static termActivity, which has no context of its own.
    private static IntroActivity activity;

    private int[] layouts = {R.layout.intro_slide1, R.layout.intro_slide2, R.layout.intro_slide3,
            R.layout.intro_slide4, R.layout.intro_slide5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("IntroActivity", "onCreate");
        // IntroAdapter clears FirstTimeStartFlag on the last slide.
        if (!getSharedPreferences("IntroSliderApp", Context.MODE_PRIVATE).getBoolean("FirstTimeStartFlag", true)) {
            startActivity(new Intent(IntroActivity.this, RegistrationScreen.class));
            // Finishing keeps the intro off the back stack, so back from registration leaves the
            // app.
            finish();
            return;
        }
        setContentView(R.layout.activity_intro);
        // Set only on the first-run path, so termActivity needs an IntroActivity that got past the
        // check above.
        activity = this;
        viewPager = findViewById(R.id.view_pager);
        IntroAdapter adapter = new IntroAdapter(layouts, this);
        adapter.setListener(this);
        viewPager.setAdapter(adapter);
    }

    public static void termActivity() {
        activity.startActivity(new Intent(activity, Term_Condition.class));
    }

    @Override
    public void allowpermission() {
        // Both permissions are asked in one dialog and come back in a single result.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or not, the intro goes on.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Index 3 is the fourth of the five slides, counting from 0.
            viewPager.setCurrentItem(3);
        }
    }

    @Override
    public void onRegisterDeviceClick() {
        startActivity(new Intent(IntroActivity.this, WelcomeScreen.class));
        // Finished so that back from WelcomeScreen does not show the intro again.
        finish();
    }
}
