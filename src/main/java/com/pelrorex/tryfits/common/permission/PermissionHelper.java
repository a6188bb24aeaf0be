/*
 * Turns an RxPermissions request for several permissions into one PermissionCallback answer.
 */
package com.pelrorex.tryfits.common.permission;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Asks for permissions and answers once: onGranted when every one is granted, otherwise onDenied
 * for the first one refused.
 */
public class PermissionHelper {

    public static Disposable request(RxPermissions rxPermissions, final PermissionCallback callback, String... permissions) {
        // toList waits until every permission has an answer, so the loop sees all of them and
        // reports only the first refused one. An error in the stream also goes to onDenied,
        // carrying the throwable's message. The returned Disposable lets the caller cancel a
        // pending request.
        return rxPermissions.requestEach(permissions).toList().subscribe(new Consumer<List<Permission>>() {
            @Override
            public void accept(List<Permission> answers) {
                for (Permission answer : answers) {
                    if (!answer.granted) {
                        callback.onDenied("未获取到权限：" + answer.name);
                        return;
                    }
                }
                callback.onGranted();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                callback.onDenied("未获取到权限：" + throwable.getMessage());
            }
        });
    }
}
