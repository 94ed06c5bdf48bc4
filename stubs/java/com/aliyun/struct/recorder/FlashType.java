// Stand-in for the Aliyun short-video SDK: the flash mode while recording.
package com.aliyun.struct.recorder;

public enum FlashType {
    ON
}
