/*
 * Holds an app-wide int constant, which Java inlines where it is used.
 */
package com.brinorel.sanguoball;

public class Constant {
    /**
     * 推送绑定时上报的推送类型：安卓友盟
     */
    public static final int PUSH_TYPE_ANDROID_UMENG = 1;
}
