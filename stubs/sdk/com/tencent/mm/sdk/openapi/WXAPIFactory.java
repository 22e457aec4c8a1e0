// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory: no WeChat app to talk to.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
	/** Whether the host has the WeChat app; this host has none unless a run sets it. */
	public static boolean wxAppInstalled = false;
	/** The requests handed to WeChat in this run, in order, for a run to read. */
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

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
				sent.add(req);
				return true;
			}
		};
	}
}
