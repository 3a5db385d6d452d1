/*
 * Stand-in for com.youzan.sdk.web.bridge.IBridgeEnv of the YouZan shop web SDK, which no registry
 * here serves: where a page's bridge request came from, handed to an event's call. The stand-in's
 * YouzanBrowser is its own environment; the app only receives it.
 */
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
