/*
 * Checks the runtime permissions this demo needs and asks the system for the ones not yet granted.
 * checkPermissionAllGranted counts how many listed permissions are denied. When all of them are
 * denied, it requests the whole list in one call. When only some are denied, it uses the group
 * check methods to find the missing groups and requests just those. Both paths go through
 * requestPermission with the same request code.
 */
package com.dallalix.krtcdemo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限的申请和验证
 **/
public class PermissionRequestUtil {
    /**
     * Permissions counted by checkPermissionAllGranted; the whole array is requested only when
     * every entry is denied.
     */
    private final String[] permissions = new String[]{Manifest.permission.CAMERA,//相机
            Manifest.permission.READ_EXTERNAL_STORAGE,//外部存储--读
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//外部存储--写
            Manifest.permission.RECORD_AUDIO,//麦克风
            Manifest.permission.CALL_PHONE,//拨打电话
            Manifest.permission.READ_PHONE_STATE,//读取设备
            Manifest.permission.INTERNET//网络
    };
    Activity activity;
    public static final int ALL_REQUEST_PERMISSION = 000;

    public PermissionRequestUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 申请权限
     *
     * @param arrayCode 权限code数组
     */
    private void requestPermission(String[] arrayCode) {
        // The result reaches the activity's onRequestPermissionsResult tagged with
        // ALL_REQUEST_PERMISSION, whichever path made the request.
        ActivityCompat.requestPermissions(activity, arrayCode, ALL_REQUEST_PERMISSION);
    }

    /**
     * 摄像头相关权限
     */
    private boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 读写权限
     */
    private boolean checkPermissionForWriteAndRead() {
        // A two-permission group counts as granted only when both are granted; one denial is
        // enough to return false.
        int result1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 麦克风权限
     */
    private boolean checkPermissionForMicrophone() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 电话权限
     */
    private boolean checkPermissionForPhone() {
        int result1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        int result2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 所有权限检测
     * 先判断是否 权限全部拒绝了，然后再请求该权限--（只会调起一次系统弹框）
     * 然后再单独检测相关权限是否开启，如果有未开启的，再次申请权限--（调起系统弹框）
     */
    public void checkPermissionAllGranted() {
        int deniedCount = 0;
        for (String value : permissions) {
            int result = ContextCompat.checkSelfPermission(activity, value);
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedCount += 1;
            }
        }

        // Example: with all 7 denied, the full array is requested; with 0 denied, neither branch
        // runs and nothing is requested.
        if (deniedCount == permissions.length) {
            requestPermission(permissions);
        }

        // Example: if only CAMERA and WRITE_EXTERNAL_STORAGE are denied, the list becomes CAMERA,
        // READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE. Storage and phone are added as pairs even
        // when one half is already granted. INTERNET is counted above but belongs to no group
        // here.
        if (deniedCount < permissions.length && deniedCount != 0) {
            List<String> list = new ArrayList<>();
            if (!checkPermissionForCamera()) list.add(Manifest.permission.CAMERA);
            if (!checkPermissionForWriteAndRead()) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!checkPermissionForMicrophone()) list.add(Manifest.permission.RECORD_AUDIO);
            if (!checkPermissionForPhone()) {
                list.add(Manifest.permission.CALL_PHONE);
                list.add(Manifest.permission.READ_PHONE_STATE);
            }
            // This local array hides the field of the same name and holds only the missing groups.
            String[] permissions = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                permissions[i] = list.get(i);
            }
            requestPermission(permissions);
        }

    }
}
