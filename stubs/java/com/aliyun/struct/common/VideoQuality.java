// Stand-in for the Aliyun short-video SDK: the encoder quality level.
package com.aliyun.struct.common;

public enum VideoQuality {
    HD
}
