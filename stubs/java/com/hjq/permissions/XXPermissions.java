// Stand-in for XXPermissions (not served by the registry): requests runtime permissions for a FragmentActivity.
// It checks them with ContextCompat.checkSelfPermission and asks for the missing ones through a headless support
// fragment (so the activity needs no result code of its own): with requestPermissions (ActivityCompat) for the
// ordinary ones, and, on Android 11 and later, on the all-files access settings screen for
// MANAGE_EXTERNAL_STORAGE, read back with Environment.isExternalStorageManager.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {

    private static final int REQUEST_CODE = 0x5858;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public static boolean isGranted(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (!granted(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers at once when all are granted; otherwise asks the user and answers afterwards.
     *
     * @throws IllegalArgumentException when asking is needed and the activity is no FragmentActivity
     */
    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The library asks through a platform fragment that any Activity can host, so only this
        // stub throws here for an activity that is no FragmentActivity.
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("XXPermissions asks through a FragmentActivity: " + activity);
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    private static boolean special(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Before Android 11 all-files access is ordinary storage access.
     */
    private static List<String> platformPermissions(String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT < 30) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Arrays.asList(permission);
    }

    private static boolean granted(Activity activity, String permission) {
        if (special(permission)) {
            // The path only picks the storage volume; the grant is the app's, on every volume.
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        for (String p : platformPermissions(permission)) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks once it is attached, answers the callback and removes itself.
     */
    public static final class PermissionFragment extends Fragment {

        private List<String> permissions;
        private OnPermissionCallback callback;
        private boolean asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system with nothing to answer to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (asked) {
                return;
            }
            asked = true;
            for (String permission : permissions) {
                if (special(permission) && !granted(getActivity(), permission)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE);
                    return;
                }
            }
            requestOrdinary();
        }

        private void requestOrdinary() {
            Set<String> missing = new LinkedHashSet<>();
            for (String permission : permissions) {
                if (!special(permission) && !granted(getActivity(), permission)) {
                    missing.addAll(platformPermissions(permission));
                }
            }
            if (missing.isEmpty()) {
                answer();
            } else {
                requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                requestOrdinary();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE) {
                answer();
            }
        }

        private void answer() {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : permissions) {
                if (granted(activity, permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    for (String p : platformPermissions(permission)) {
                        never |= special(permission) || !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                    }
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            OnPermissionCallback answer = callback;
            callback = null;
            if (answer == null) {
                return;
            }
            if (!granted.isEmpty()) {
                answer.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                answer.onDenied(denied, never);
            }
        }
    }
}
