// Stand-in for WeChat's request base.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
