package com.lanmera;

import java.util.HashMap;
import java.util.Map;

/**
 * Release channels by the last two digits of the version code (see ChannelUtil.getChannel).
 */
public class ChannelConfig {

    public static final Map<String, String> channelCodes = new HashMap<>();

    static {
        channelCodes.put("googleplay", "00");
    }
}
