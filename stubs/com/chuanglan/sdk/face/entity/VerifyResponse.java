// Stand-in for the face-verification SDK, which cannot be had here: one verification's outcome.
package com.chuanglan.sdk.face.entity;

public class VerifyResponse {
    public int code;
    public int innerCode;
    public String certifyId;
    public byte[] bitmap;
    public String msg;
    public String innerMsg;
}
