/*
 * Base activity for runtime permissions. requestPermission reports success at once if every
 * permission is already granted. Otherwise it asks the system for the list built by
 * getDeniedPermissions. The system's reply arrives in onRequestPermissionsResult, which reports
 * success only when every result is granted. Outcomes go to permissionSuccess or permissionFail,
 * which only log here. The request code is kept in one field, so only the reply to the most recent
 * request is handled.
 */
package com.zentetor.sdcx.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zentetor.sdcx.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BasePermissionsActivity extends BaseActivity{
    private final String TAG = "MPermissions";

    /**
     * Overwritten by every requestPermission call, so replies carrying an older code are ignored.
     */
    private int REQUEST_CODE_PERMISSION = 0x00099;

    /**
     * 权限申请
     */
    public void requestPermission(String[] permissions, int requestCode) {
        this.REQUEST_CODE_PERMISSION = requestCode;
        if (checkPermissions(permissions)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            List<String> needPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 检测所有的权限是否都已授权
     */
    private boolean checkPermissions(String[] permissions) {
        // Below Android 6.0, permissions are granted at install time. Every check therefore
        // passes, and success is reported without a system dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取权限集合
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is added when it is not granted, or when the system says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_CODE_PERMISSION){
            if(verifyPermissions(grantResults)){
                permissionSuccess(REQUEST_CODE_PERMISSION);
            }else{
                permissionFail(REQUEST_CODE_PERMISSION);
            }
        }
    }

    /**
     * 确认所有的权限是否都已授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty array, which the platform delivers when the request is cancelled, counts as
        // failure.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void permissionSuccess(int requestCode){
        Log.d(TAG,"获取权限成功="+requestCode);
    }
    public void permissionFail(int requestCode){
        Log.d(TAG,"获取权限失败="+requestCode);
    }

}
