package com.weldevia.android.util;

/**
 * 设备标识(mid)文本长度，随启动统计上报，用于服务端识别异常的设备标识
 */
public class TextLengthChecker {

    public static int getLength() {
        return DeviceInfo.getUid().length();
    }
}
