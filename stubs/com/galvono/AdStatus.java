// Stand-in for the LansaNia ad SDK's ad queue states.
package com.galvono;

public enum AdStatus {
    AD_STATUS_LOAD_ING,
    AD_STATUS_LOAD_SUCCESS,
    AD_STATUS_LOAD_FAIL,
    AD_STATUS_SHOWING,
    AD_STATUS_READY_TO_CLICK_OR_CLOSE,
    AD_STATUS_CLOSE_ADD
}
