package mywifi.android.speed.test.views.ping;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for READ_PHONE_STATE, which the ping screen needs to name the mobile network type. The
 * request goes through the activity with request code 0, which MainPingActivity's
 * onRequestPermissionsResult handles.
 */
public class PermissionFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is no negative button, so dismissing the dialog leaves the permission unrequested.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Permission")
                .setMessage("Allow reading the phone state to show the mobile network type.")
                .setPositiveButton("Allow", (dialog, which) -> ActivityCompat.requestPermissions(requireActivity(), new String[] {"android.permission.READ_PHONE_STATE"}, 0))
                .create();
    }
}
