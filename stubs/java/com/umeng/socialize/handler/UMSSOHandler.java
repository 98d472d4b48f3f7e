// Stand-in for Umeng Share's com.umeng.socialize.handler.UMSSOHandler (vendor SDK, not served):
// the base type UMShareAPI.getHandler returns.
package com.umeng.socialize.handler;

public abstract class UMSSOHandler {
}
