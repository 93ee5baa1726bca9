// Stand-in for the push SDK's message (the SDK is served by no registry): the payload sent.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
