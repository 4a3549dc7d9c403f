/*
 * Request to fetch the linked accounts; it has no fields.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class FetchLinkedAccountRequest implements IPublic {
}
