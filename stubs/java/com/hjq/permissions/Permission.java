// Stand-in for XXPermissions (not served by the registry): permission names.
package com.hjq.permissions;

public final class Permission {

    /**
     * All-files access. From Android 11 it is granted on a settings screen; before, it means reading and writing
     * external storage.
     */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
