package com.lanmera.lianmai.protocol;

import android.content.Context;

import com.lanmera.lianmai.bean.RoomInfo;

/**
 * 描述：连麦的基础接口，初始化部分，连麦部分，设置部分
 */
public interface ILianMai {

    /**
     * 连麦基础部分
     */
    interface ILianMaiInit extends ILianMai {

        /**
         * 注册连麦监听
         */
        void registerLianMaiListener(ILianMaiListener l);

        /**
         * 解注册连麦监听
         */
        void unregisterLianMaiListener(ILianMaiListener l);

        /**
         * 解注册全部连麦监听
         */
        void unregisterAllLianMaiListeners();

        /**
         * 设置APP版本号
         *
         * @param appVersion  当前APP版本号
         */
        void setAppVersion(String appVersion);

        /**
         * 初始化连麦组件
         *
         * @param mContext    上下文
         * @param accountId   用户帐号
         */
        void init(Context mContext, String accountId);


        /**
         * 释放连麦模块
         */
        void destroy();
    }

    /**
     * 连麦音量
     */
    interface ILianMaiVolume extends ILianMai {

        /**
         * 获取对方麦克风的音量
         */
        int getPeerVolume();

        /**
         * 获取对方麦克风的最大音量
         */
        int getPeerMaxVolume();

        /**
         *  设置对方的麦克风的音量
         */
        void setPeerVolume(int volume);
    }


    /**
     * 连麦信息
     */
    interface ILianMaiConfig extends ILianMai {

        /**
         * 设置GME的 AppId
         */
        void setAppId(String gmeAppId);

        /**
         * 设置GME的 AppKey
         */
        void setAppKey(String gmeAppKey);

    }

    /**
     * 连麦的业务流程，进出房间部分
     */
    interface ILianMaiRoom extends ILianMai {

        /**
         * 请求链接
         */
        void enterRoom(RoomInfo roomInfo);

        /**
         * 本地退出连麦
         */
        void exitRoom();

        /**
         * 是否在连麦中
         */
        boolean isInRoom();

        /**
         * 是否空闲中
         */
        boolean isIdle();
    }
}
