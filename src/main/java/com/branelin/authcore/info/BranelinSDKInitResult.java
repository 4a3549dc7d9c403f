package com.branelin.authcore.info;

import com.base.IPublic;

/**
 * Result of a successful SDK init; it carries no data.
 */
public class BranelinSDKInitResult implements IPublic {
}
