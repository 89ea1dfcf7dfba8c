// Stand-in for the premium helper's PermissionRequester: the platform's runtime permission request.
package com.telriro.permissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

public class PermissionRequester {

    /**
     * Told the outcome of a request.
     */
    public interface Listener {
        void onResult(PermissionRequester requester);
    }

    private final ComponentActivity activity;
    private final String permission;
    private final ActivityResultLauncher<String> launcher;
    private Listener granted;
    private Listener denied;

    /**
     * Must be made before the activity is started, as activity results are registered then.
     */
    public PermissionRequester(ComponentActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            Listener listener = isGranted ? granted : denied;
            if (listener != null) {
                listener.onResult(this);
            }
        });
    }

    public PermissionRequester onGranted(Listener listener) {
        granted = listener;
        return this;
    }

    public PermissionRequester onDenied(Listener listener) {
        denied = listener;
        return this;
    }

    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request() {
        launcher.launch(permission);
    }
}
