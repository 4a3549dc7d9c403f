/*
 * Callback with no arguments, invoked when prevention is triggered.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;

public interface BranelinSDKAdditionPreventionCallback extends IPublic {
    void preventionDidTrigger();
}
