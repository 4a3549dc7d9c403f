/*
 * On refusal, PermissionFactory calls onCancel in place of onFinishPermissionAsk.
 */
package com.base.permission.inteface;

/**
 * Also told when a permission is refused.
 */
public interface IPermRequestCallBackExt extends IPermRequestCallBack {
    void onCancel();
}
