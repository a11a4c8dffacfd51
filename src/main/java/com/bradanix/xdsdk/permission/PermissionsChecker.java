/*
 * Checks whether runtime permissions are granted, and finds which permissions from a fixed set of
 * three (phone state and external storage) the app's manifest declares. The constructor copies
 * that set into a list, and GetPermissionsList matches the list against the package's requested
 * permissions. lacksPermissions and lacksPermission ask the system for the current grant state and
 * do not use the list.
 */
package com.bradanix.xdsdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.bradanix.xdsdk.utils.LogUtil;

import java.util.ArrayList;

public class PermissionsChecker {

    private Context mContext;
    /**
     * The only permissions GetPermissionsList can return. The order here does not matter, because
     * the output follows the manifest's order.
     */
    private final String[] NECESSARY_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private ArrayList<String> permissionsList = new ArrayList<>();
    private StringBuffer regedPermissionBuffer = new StringBuffer();
    private final String TAG = "PermissionsChecker";

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
        for (String permission : NECESSARY_PERMISSIONS) {
            permissionsList.add(permission);
        }
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下直接返回true
            return true;
        }
        // Stops at the first denied permission. With no arguments the loop is skipped, so on
        // Android 6.0 and later the result is false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    public boolean lacksPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下直接返回true
            return true;
        }
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    /**
     * 自动获取当前游戏权限与目前应用权限集合的交集
     *
     * @return 已注册的必要权限列表
     */
    public String[] GetPermissionsList() {
        String[] PermissionsList = new String[0];
        // The buffer is a field reused across calls, so it is cleared first; otherwise results
        // from an earlier call would be returned again.
        regedPermissionBuffer.setLength(0);
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            //获取到所有权限数组
            String[] regedPermissions = packageInfo.requestedPermissions;
            if (regedPermissions == null || regedPermissions.length == 0) return PermissionsList;
            for (String regedPermission : regedPermissions) {
                if (permissionsList.contains(regedPermission))
                    regedPermissionBuffer.append(regedPermission).append(",");
                LogUtil.d(TAG, regedPermission);
            }
            LogUtil.d(TAG, "Permissions:" + regedPermissionBuffer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each match is followed by a comma, so matches A and B give "A,B,". split drops the
        // trailing empty piece and returns {A, B}. When nothing matched, or the package lookup
        // failed, the empty array is returned.
        if (regedPermissionBuffer.length() > 0) {
            PermissionsList = regedPermissionBuffer.toString().split(",");
        }
        return PermissionsList;
    }
}
