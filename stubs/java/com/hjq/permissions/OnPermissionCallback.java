// Stand-in for XXPermissions (not served by the registry): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param permissions the permissions granted
     * @param all         true when every requested permission was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the permissions denied
     * @param never       true when the user chose not to be asked again (or the settings screen was left
     *                    without granting)
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
