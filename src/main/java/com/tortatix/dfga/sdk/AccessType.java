package com.tortatix.dfga.sdk;

/**
 * 接入区域: 海外版不走国内设备标识(MIIT)校验
 */
public enum AccessType {
    OVERSEA
}
