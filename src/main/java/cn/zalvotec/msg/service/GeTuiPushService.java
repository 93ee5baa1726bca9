package cn.zalvotec.msg.service;

import com.igexin.sdk.PushService;

/**
 * The push service of users who are not agents; the push SDK does its work.
 */
public class GeTuiPushService extends PushService {
}
