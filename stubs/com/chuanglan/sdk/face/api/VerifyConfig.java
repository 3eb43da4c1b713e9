// Stand-in for the face-verification SDK, which cannot be had here: the verification settings; only
// useBitmap is read by faceVerify.
package com.chuanglan.sdk.face.api;

public class VerifyConfig {
    public boolean useBitmap;

    public static class Builder {
        private final VerifyConfig config = new VerifyConfig();

        /**
         * This setter and the others apart from setUseBitmap discard their value, while the real
         * SDK's builder applies them to the verification.
         */
        public Builder setScreenOrientation(String value) {
            return this;
        }

        public Builder setUseVideo(boolean value) {
            return this;
        }

        public Builder setUseBitmap(boolean value) {
            config.useBitmap = value;
            return this;
        }

        public Builder setFaceProgressColor(String value) {
            return this;
        }

        public Builder setActionModel(String value) {
            return this;
        }

        public Builder setVerifyTimeout(int value) {
            return this;
        }

        public Builder setUseMsgBox(boolean value) {
            return this;
        }

        public Builder setUsePrivacyProtocol(boolean value) {
            return this;
        }

        public VerifyConfig build() {
            return config;
        }
    }
}
