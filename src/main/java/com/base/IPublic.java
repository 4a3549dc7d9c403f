package com.base;

/**
 * Marks the SDK's public types.
 */
public interface IPublic {
}
