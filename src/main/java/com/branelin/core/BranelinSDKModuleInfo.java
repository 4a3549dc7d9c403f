/*
 * Immutable pair of module and sub-module names, both set at construction and exposed only through
 * getters.
 */
package com.branelin.core;

import com.base.IPublic;

/**
 * Module and sub-module that an SDK event is logged under.
 */
public class BranelinSDKModuleInfo implements IPublic {

    private final String module;
    private final String subModule;

    public BranelinSDKModuleInfo(String module, String subModule) {
        this.module = module;
        this.subModule = subModule;
    }

    public String getModule() {
        return module;
    }

    public String getSubModule() {
        return subModule;
    }
}
