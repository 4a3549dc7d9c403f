/*
 * getName returns the constant's own name, so the values read as error, info and warning.
 */
package com.branelin.core;

/**
 * Level of an SDK event, sent as its "type" parameter.
 */
public enum BranelinSDKLogType {
    error, info, warning;

    public String getName() {
        return name();
    }
}
