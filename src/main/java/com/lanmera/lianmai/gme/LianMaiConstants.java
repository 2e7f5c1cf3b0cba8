/*
 * Fixes which voice chat backend type is selected and re-exports the listener's disconnect error
 * code and failure message texts under this class.
 */
package com.lanmera.lianmai.gme;

import com.lanmera.lianmai.protocol.ILianMaiListener;

public class LianMaiConstants {

    public static final int LIANMAI_MI_XUN = 1;
    public static final int LIANMAI_TENCENT = 2;    // 鹅厂连麦

    /**
     * Selects type 1; as a compile-time constant it is inlined into every class that reads it.
     */
    public static final int LIANMAI_TYPE = LIANMAI_MI_XUN;

    // 对方断开连接的错误信息
    public static final int ERROR_ROOM_DISCONNECT = (ILianMaiListener.ERROR_ROOM_DISCONNECT);
    public static final String ER_FAIL_MSG_CONTEXT_NULL = ILianMaiListener.ER_FAIL_MSG_CONTEXT_NULL;
    public static final String ER_FAIL_MSG_ITMG_CONTEXT_NULL = ILianMaiListener.ER_FAIL_MSG_ITMG_CONTEXT_NULL;
    public static final String ER_FAIL_MSG_TOP_ACTIVITY_NULL = ILianMaiListener.ER_FAIL_MSG_TOP_ACTIVITY_NULL;
}
