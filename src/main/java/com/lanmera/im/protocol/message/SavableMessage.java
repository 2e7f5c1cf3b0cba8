package com.lanmera.im.protocol.message;

import com.lanmera.common.db.entity.Message2;
import com.lanmera.im.protocol.message.type.BaseSavableImMessage;

/**
 * 可以保存到DB的消息
 */
public interface SavableMessage {

    /**
     * 获取保存到DB的数据体
     */
    Message2 getSaveData();

    /**
     * 从DB获取的saveData组装成ImMessage
     */
    BaseSavableImMessage getImMessageFromSaveData(Message2 data);
}
