/*
 * Sets up the toolbar and, on a fresh start only, puts the about page in the fragment root. Later
 * screens are added on top with addFragmentToUi, either from the options menu or by fragments
 * calling onSwitchConfigFragment with a screen name. From Android M on, each creation also checks
 * the overlay permission and shows the permission dialog while it is still missing.
 */
package com.renmemex.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evrovan.android.renmemex.R;
import com.evrovan.scanner.support.Utils.MessageBox;
import com.evrovan.scanner.ui.fragment.basic.BaseConfigFragment;
import com.evrovan.scanner.ui.fragment.basic.ConnectToScannerFragment;
import com.evrovan.scanner.ui.fragment.basic.OtherScannerSettingsFragment;
import com.evrovan.scanner.ui.fragment.bluetooth.BluetoothScannerSettingsFragment;
import com.evrovan.scanner.ui.fragment.bluetooth.ConfigBluetoothScannerStep1Fragment;
import com.evrovan.scanner.ui.fragment.usbHost.ConfigUsbHostScannerStep1Fragment;

import net.evendanan.chauffeur.lib.FragmentChauffeurActivity;
import net.evendanan.chauffeur.lib.experiences.TransitionExperiences;

/**
 * Hosts the about page ("Home") and the scanner settings screens, which ask for one another by
 * name.
 */
public class MainSettingsActivity extends FragmentChauffeurActivity implements BaseConfigFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_settings_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // After recreation the fragment manager restores the shown screens itself; putting the
        // about page in again would replace the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(getFragmentRootUiElementId(), new AboutAnySoftKeyboardFragment())
                    .commit();
        }
        // The scanner SDK shows its dialogs over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // Runs on every onCreate, rotation included, for as long as the permission is missing.
            MessageBox.showPermissionDialog(this, getPackageName());
        }
    }

    @Override
    protected int getFragmentRootUiElementId() {
        // The container that addFragmentToUi and the onCreate transaction both put their fragments
        // into.
        return R.id.main_ui_content;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_settings_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_connect_to_scanner:
                // Both menu screens open with the same deeper transition as the screens named in
                // onSwitchConfigFragment.
                addFragmentToUi(new ConnectToScannerFragment(), TransitionExperiences.DEEPER_EXPERIENCE_TRANSITION);
                return true;
            case R.id.menu_other_settings:
                addFragmentToUi(new OtherScannerSettingsFragment(), TransitionExperiences.DEEPER_EXPERIENCE_TRANSITION);
                return true;
            default:
                // Any other item goes to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSwitchConfigFragment(String fragmentName) {
        // The match is on the exact name, and a name with no case here does nothing, so a misspelt
        // name fails silently.
        switch (fragmentName) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once,
            // leaving what onCreate put in the root.
            case "Home":
                // Back to the about page, the root of the screens
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case "ConfigBluetoothScannerStep1":
                addFragmentToUi(new ConfigBluetoothScannerStep1Fragment(), TransitionExperiences.DEEPER_EXPERIENCE_TRANSITION);
                break;
            case "ConfigUsbHostScannerStep1":
                addFragmentToUi(new ConfigUsbHostScannerStep1Fragment(), TransitionExperiences.DEEPER_EXPERIENCE_TRANSITION);
                break;
            case "BluetoothScannerSettings":
                addFragmentToUi(new BluetoothScannerSettingsFragment(), TransitionExperiences.DEEPER_EXPERIENCE_TRANSITION);
                break;
        }
    }
}
