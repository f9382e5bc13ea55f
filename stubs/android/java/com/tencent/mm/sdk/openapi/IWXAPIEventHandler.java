// Stand-in for the WeChat SDK's IWXAPIEventHandler, which no registry serves.
package com.tencent.mm.sdk.openapi;

/**
 * Receiver of requests and responses from the WeChat app. No WeChat app is reachable here, so
 * nothing is delivered and no callbacks are declared.
 */
public interface IWXAPIEventHandler {
}
