/*
 * Declares the disconnect error code and the failure message texts shared by voice chat code. It
 * also declares the room state callbacks a listener implements to learn of errors, entering a
 * room, failing to enter and leaving.
 */
package com.lanmera.lianmai.protocol;

/**
 * 描述：连麦流程状态监听
 */
public interface ILianMaiListener {

    // 对方断开连接的错误信息
    int ERROR_ROOM_DISCONNECT = 900001;
    String ER_FAIL_MSG_CONTEXT_NULL = "CONTEXT_NULL";
    String ER_FAIL_MSG_ITMG_CONTEXT_NULL = "ITMG_CONTEXT_NULL";
    String ER_FAIL_MSG_TOP_ACTIVITY_NULL = "TOP_ACTIVITY_NULL";

    /**
     * 连麦状态部分
     */
    interface onRoomState extends ILianMaiListener {

        /**
         * @param errorCode 错误码
         * @param errMsg 错误的错误信息
         */
        void onError(int errorCode, String errMsg);

        /**
         * 进入的连麦房间
         */
        void onEnterRoomSuccess();

        /**
         * 进入通话房间失败
         *
         * @param errMsg 错误信息
         */
        void onEnterRoomFail(String errMsg);

        /**
         * 退出通话房间
         */
        void onExitRoom();
    }
}
