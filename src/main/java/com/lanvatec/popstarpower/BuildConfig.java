package com.lanvatec.popstarpower;

/**
 * 自动生成 请勿修改!
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
