/*
 * T is the type of the value that success receives, and failure always gets a BranelinSDKError.
 */
package com.branelin.core;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of an SDK call: success with its value, or failure with the error.
 */
public interface BranelinSDKCallback<T> extends IPublic {

    void success(T result);

    void failure(BranelinSDKError error);
}
