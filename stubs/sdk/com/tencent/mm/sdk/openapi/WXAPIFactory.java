// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory: no WeChat app to talk to.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
	/** Whether the host has the WeChat app; this host has none unless a run sets it. */
	public static boolean wxAppInstalled = false;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			/** The request goes nowhere; it is answered as a sent one. */
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return true;
			}
		};
	}
}
