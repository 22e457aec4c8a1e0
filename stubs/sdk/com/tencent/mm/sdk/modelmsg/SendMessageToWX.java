// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelmsg.SendMessageToWX.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req {
		public static final int WXSceneSession = 0;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
