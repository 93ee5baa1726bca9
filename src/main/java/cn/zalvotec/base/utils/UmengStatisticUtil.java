/*
 * Forwards page start and end events to Umeng's MobclickAgent; each setPageStart is paired with a
 * setPageEnd of the same name.
 */
package cn.zalvotec.base.utils;

import com.umeng.analytics.MobclickAgent;

/**
 * Page statistics, handed to Umeng.
 */
public class UmengStatisticUtil {
    public static void setPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void setPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }
}
