/*
 * Walks the user through enabling this keyboard in the system input settings and selecting it as
 * the current input method, then moves on to the main settings screen. onCreate wires three
 * buttons, starts a polling Runnable on the shared Handler and asks for location and camera
 * permissions if any are missing. The Runnable reruns every 500 ms, disabling buttons as each step
 * is detected, and opens the settings screen once this keyboard is the default input method.
 * onDestroy removes pending posts so the polling ends with the activity, and a failed permission
 * result closes it.
 */
package com.renmemex.ui.init;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evrovan.android.renmemex.R;
import com.evrovan.scanner.support.Utils.MessageBox;
import com.renmemex.ui.settings.MainSettingsActivity;
import com.renmemex.ui.settings.setup.SetupSupport;
import com.renmemex.utils.PermissionUtils;

public class KeyboardConfigActivity extends AppCompatActivity {

    /**
     * Request code for the permission request.
     */
    public static final int REQUEST_ACCESS_PERMISSION = 0;


    /**
     * Both entries go into a single request, and onRequestPermissionsResult judges that request's
     * grant results as a whole.
     */
    public static String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};


    public TextView mBtnEnableKeyboard;
    public TextView mBtnSwitchToKeyboard;
    public TextView mBtnDone;
    public View rootView;
    public Toolbar mToolbar;
    public InputMethodManager mImm;
    /**
     * Built while the activity is constructed on the main thread, so posted tasks run there and
     * may touch views.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = View.inflate(this, R.layout.activity_keyboard_config, null);

        setContentView(rootView);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mBtnEnableKeyboard = (TextView) findViewById(R.id.btnEnableKeyboard);
        mBtnSwitchToKeyboard = (TextView) findViewById(R.id.btnSwitchToKeyboard);
        mBtnDone = (TextView) findViewById(R.id.btnDone);

        mBtnEnableKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system list of input methods; the polling task notices when this
                // keyboard gets enabled, rather than relying on an activity result.
                startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), REQUEST_ACCESS_PERMISSION);
                MessageBox.showToastMessage(KeyboardConfigActivity.this,R.string.msg_enable_keyboard);
            }
        });

        mBtnSwitchToKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The picker is a system dialog, so the chosen input method is picked up by the
                // polling task, not by a callback here.
                imeManager.showInputMethodPicker();
                MessageBox.showToastMessage(KeyboardConfigActivity.this,R.string.msg_switch_to_keyboard);
            }
        });

        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(view.getContext(), MainSettingsActivity.class));
                // Finishing removes this screen from the back stack, so Back from settings does
                // not return to setup.
                finish();
            }
        });

        // A zero delay runs the first check on a later pass of the main looper, after onCreate has
        // returned and the buttons are wired.
        handler.postDelayed(setupCheckTask, 0);

        // Request the permissions if they are not granted yet.
        if (PermissionUtils.shouldRequestPermissions(this, PERMISSIONS)) {
            // Check if we should show an explanation
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSIONS)) {
                // Show an explanation to the user
                MessageBox.showToastMessage(this, R.string.permission_rationale);
            }
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_ACCESS_PERMISSION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops any scheduled check from running against the views of a destroyed activity.
        handler.removeCallbacks(setupCheckTask);
        super.onDestroy();
    }

    /**
     * Repeatedly check setup status
     */
    public Runnable setupCheckTask = new Runnable() {
        @Override
        public void run() {
            boolean enabled = false;
            boolean done = false;
            if (SetupSupport.isThisKeyboardEnabled(KeyboardConfigActivity.this, mImm)) {
                mBtnEnableKeyboard.setEnabled(false);
                mBtnEnableKeyboard.setText(R.string.keyboard_enabled);
                enabled = true;
            }
            if (SetupSupport.isThisKeyboardSetAsDefaultIME(KeyboardConfigActivity.this)) {
                mBtnSwitchToKeyboard.setEnabled(false);
                startActivity(new Intent(KeyboardConfigActivity.this,MainSettingsActivity.class));
                finish();
                // Polling counts as done only when both checks pass; for example, default true but
                // enabled false gives done false, so the task is posted again after 500 ms.
                done = enabled;
            }
            if (!done) handler.postDelayed(this, 500);
            else handler.removeCallbacks(setupCheckTask);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes this screen did not issue are handed to the superclass unchanged.
        if (requestCode != REQUEST_ACCESS_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            // Permission has been granted
            MessageBox.showToastMessage(this, R.string.permision_available);
        } else {
            MessageBox.showToastMessage(this,R.string.permissions_not_granted);
            // A refused permission ends the setup screen.
            finish();
        }
    }
}
