// Stand-in for the Aliyun short-video SDK: the recorder settings. The stand-in recorder uses the camera, flash and durations; resolution, ratio, mode, quality and GOP tune the vendor's encoder and are not used by the device's camcorder profile.
package com.aliyun.struct.snap;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

import java.io.Serializable;

public class AliyunSnapVideoParam implements Serializable {
    private CameraType cameraType = CameraType.FRONT;
    private FlashType flashType;
    private int maxDuration = 30000;
    private int minDuration = 2000;

    public CameraType getCameraType() {
        return cameraType;
    }

    public FlashType getFlashType() {
        return flashType;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public static class Builder {
        private final AliyunSnapVideoParam param = new AliyunSnapVideoParam();

        public Builder setResolutionMode(int mode) {
            return this;
        }

        public Builder setRatioMode(int mode) {
            return this;
        }

        public Builder setRecordMode(int mode) {
            return this;
        }

        public Builder setCameraType(CameraType type) {
            param.cameraType = type;
            return this;
        }

        public Builder setFlashType(FlashType type) {
            param.flashType = type;
            return this;
        }

        /** Milliseconds. */
        public Builder setMaxDuration(int duration) {
            param.maxDuration = duration;
            return this;
        }

        /** Milliseconds. */
        public Builder setMinDuration(int duration) {
            param.minDuration = duration;
            return this;
        }

        public Builder setVideoQuality(VideoQuality quality) {
            return this;
        }

        public Builder setGop(int gop) {
            return this;
        }

        public AliyunSnapVideoParam build() {
            return param;
        }
    }
}
