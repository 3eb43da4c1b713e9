// Stand-in for the face-verification SDK, which cannot be had here: the verification settings.
package com.chuanglan.sdk.face.api;

public class VerifyConfig {
    public String screenOrientation;
    public boolean useVideo;
    public boolean useBitmap;
    public String faceProgressColor;
    public String actionModel;
    public int verifyTimeout;
    public boolean useMsgBox;
    public boolean usePrivacyProtocol;

    public static class Builder {
        private final VerifyConfig config = new VerifyConfig();

        public Builder setScreenOrientation(String value) {
            config.screenOrientation = value;
            return this;
        }

        public Builder setUseVideo(boolean value) {
            config.useVideo = value;
            return this;
        }

        public Builder setUseBitmap(boolean value) {
            config.useBitmap = value;
            return this;
        }

        public Builder setFaceProgressColor(String value) {
            config.faceProgressColor = value;
            return this;
        }

        public Builder setActionModel(String value) {
            config.actionModel = value;
            return this;
        }

        public Builder setVerifyTimeout(int value) {
            config.verifyTimeout = value;
            return this;
        }

        public Builder setUseMsgBox(boolean value) {
            config.useMsgBox = value;
            return this;
        }

        public Builder setUsePrivacyProtocol(boolean value) {
            config.usePrivacyProtocol = value;
            return this;
        }

        public VerifyConfig build() {
            return config;
        }
    }
}
