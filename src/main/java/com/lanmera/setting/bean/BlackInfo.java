/*
 * Blacklist entry parsed from the server, with a helper that renders a millisecond timestamp as
 * year.month.day, using English locale and the default time zone.
 */
package com.lanmera.setting.bean;

import com.lanmera.base.api.DataProtocol;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 黑名单列表
 *
 */

public class BlackInfo implements DataProtocol {
    public String nickname;//昵称
    public String accountId;//用户id
    public String avatar;//头像url
    public long time;

    public String formateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
        return format.format(time);
    }
}
