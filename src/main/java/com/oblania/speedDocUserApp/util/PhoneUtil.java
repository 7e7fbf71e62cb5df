/*
 * Two stateless checks that match the whole input against precompiled anchored patterns. Each one
 * must get a non-null string, because the matcher is called on it directly.
 */
package com.oblania.speedDocUserApp.util;

import java.util.regex.Pattern;

/**
 * 手机号码与短信验证码的格式校验
 */
public class PhoneUtil {

    /** 大陆手机号：1开头的11位数字 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    /** 短信验证码：4到6位数字 */
    private static final Pattern CODE_PATTERN = Pattern.compile("^\\d{4,6}$");

    private PhoneUtil() {
    }

    /**
     * 是否为大陆手机号码
     */
    public static boolean isPhoneNumber(String phone) {
        // For example, 12345678901 passes, while a country prefix or embedded spaces fail because
        // the pattern covers the whole string.
        return PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * 是否为格式正确的验证码
     */
    public static boolean isValidCode(String code) {
        return CODE_PATTERN.matcher(code).matches();
    }
}
