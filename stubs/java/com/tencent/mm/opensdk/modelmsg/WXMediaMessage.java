// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXMediaMessage.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public final IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }

    /** The media object inside a message. */
    public interface IMediaObject {}

    @Override
    public String toString() {
        return "{title=" + title + ", description=" + description + ", " + mediaObject + ", thumb "
                + (thumbData == null ? 0 : thumbData.length) + " bytes}";
    }
}
