/*
 * The third-party providers a login can use. ThirdPartyLoginManager starts Facebook for FB and
 * Google for any other value.
 */
package com.tortatix.oversea.login;

/**
 * 第三方登录类型
 */
public enum LoginType {
    FB,
    Google
}
