// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelmsg.WXTextObject.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
