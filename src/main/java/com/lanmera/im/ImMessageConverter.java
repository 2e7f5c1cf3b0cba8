/*
 * Converts between the app's BaseImMessage types and the SDK's MiMessage in both directions.
 * Outgoing text and image messages both use a TextBody with bodyType 1 and are told apart by the
 * content bytes "TEXT" or "IMAGE"; custom messages carry their JSON in a CustomBody with bodyType
 * 0. Incoming messages are read back by the same rules, and a custom body whose JSON has type
 * "server" becomes a PassThroughMessage. Both directions share the id and time fields, with the
 * send time kept in whole seconds.
 */
package com.lanmera.im;

import com.mi.mimsgsdk.message.CustomBody;
import com.mi.mimsgsdk.message.TextBody;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.CustomMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.im.protocol.message.type.TextMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息SDK的MiMessage与本地model的转换.
 */
public class ImMessageConverter {

    /**
     * Picks by the message's type code and casts to the class that code belongs to: 1 text, 3
     * image, 4 custom. Any other type gives null.
     */
    public static MiMessage toMiMessage(BaseImMessage message) {
        MiMessage miMessage = null;
        switch (message.getType()) {
            case 1:
                miMessage = convertText((TextMessage) message);
                break;
            case 3:
                miMessage = convertImage((ImageMessage) message);
                break;
            case 4:
                miMessage = convertCustom((CustomMessage) message);
                break;
            default:
                break;
        }
        return miMessage;
    }

    private static MiMessage convertText(TextMessage message) {

        if (message == null) {
            return null;
        }
        MiMessage miMessage = buildMiMessage(message);
        miMessage.bodyType = 1;
        TextBody body = new TextBody();
        body.setText(message.getText().toString());
        body.setContent("TEXT".getBytes());
        miMessage.body = body;
        return miMessage;
    }

    private static MiMessage convertCustom(CustomMessage message) {
        if (message == null) {
            return null;
        }
        MiMessage miMessage = buildMiMessage(message);
        miMessage.bodyType = 0;
        CustomBody body = new CustomBody();
        body.setData(message.toJson().getBytes());
        miMessage.body = body;
        return miMessage;
    }

    private static MiMessage convertImage(ImageMessage message) {
        if (message == null) {
            return null;
        }
        MiMessage miMessage = buildMiMessage(message);
        miMessage.bodyType = 1;
        TextBody body = new TextBody();
        miMessage.body = body;
        // 图片消息用TextBody,以content标记为图片
        body.setContent("IMAGE".getBytes());

        return miMessage;
    }

    /**
     * Stamps the outgoing message with a new id and time from one clock reading, replacing any id
     * the message had. msgId is the time in ms and sendTime the time in whole seconds: 12345678 ms
     * gives msgId 12345678 and sendTime 12345.
     */
    private static MiMessage buildMiMessage(BaseImMessage message) {
        MiMessage miMessage = new MiMessage();
        miMessage.from = message.getSenderId();
        miMessage.to = message.getReceiverId();
        long currentTimestamp = System.currentTimeMillis();
        miMessage.msgId = currentTimestamp;
        miMessage.sendTime = (int) (currentTimestamp / 1000);

        // Writing the id back keeps the local message and the SDK message under the same id.
        message.setId(String.valueOf(miMessage.msgId));
        message.setCreateTime(currentTimestamp);
        return miMessage;
    }

    public static BaseImMessage fromMiMessage(MiMessage message) {
        BaseImMessage bim;
        bim = null;
        // Type 1 is an image only when the content bytes read exactly "IMAGE"; missing, empty or
        // any other content is read as text. Types other than 0 and 1 give null.
        switch (message.bodyType) {
            case 1:
                TextBody textBody = (TextBody) message.body;
                if (textBody.content == null || textBody.content.length <= 0 || !"IMAGE".equals(new String(textBody.content))) {
                    bim = convertToText(message);
                } else {
                    bim = convertToImage(message);
                }
                break;
            case 0:
                bim = convertToCustom(message);
                break;
            default:
        }

        return bim;
    }

    private static BaseImMessage convertToImage(MiMessage message) {
        if (message == null) {
            return null;
        }
        ImageMessage imageMessage = new ImageMessage();
        fillMessageFields(imageMessage, message);

        TextBody body = (TextBody) message.body;
        // For an image, the TextBody's text field carries the URL.
        imageMessage.setUrl(body.text);
        return imageMessage;
    }

    public static TextMessage convertToText(MiMessage message) {
        if (message == null) {
            return null;
        }
        TextMessage textMessage = new TextMessage();
        fillMessageFields(textMessage, message);

        TextBody body = (TextBody) message.body;
        textMessage.setText(body.text);
        textMessage.setSummary(body.text);
        return textMessage;
    }

    /**
     * Decodes the data as UTF-8 JSON. An object holding both "type" and "data" with type "server"
     * becomes a PassThroughMessage carrying data.payLoad; anything else is parsed as a
     * CustomMessage. A JSONException is printed and null is returned, since model is only set
     * after each step that can throw has passed.
     */
    public static BaseImMessage convertToCustom(MiMessage message) {
        BaseImMessage model = null;
        if (message == null) {
            return null;
        }
        CustomBody custom = (CustomBody) message.body;
        try {
            String content = new String(custom.getData(), "UTF-8");

            JSONObject messageJson = new JSONObject(content);

            if (messageJson.has("type") && messageJson.has("data")) {
                String type = messageJson.getString("type");
                JSONObject data = messageJson.getJSONObject("data");
                if ("server".equals(type)) {
                    String payLoad = data.getString("payLoad");
                    PassThroughMessage passThroughMessage = new PassThroughMessage();
                    passThroughMessage.setPayload(payLoad);

                    model = passThroughMessage;
                }
            }
            // 非透传消息按自定义消息解析
            if (model == null) {
                model = new CustomMessage().parseCustomMessageFromJson(content);
            }
            fillMessageFields(model, message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * createTime is rebuilt from whole seconds, so milliseconds are lost: sendTime 12345 gives
     * createTime 12345000.
     */
    private static void fillMessageFields(BaseImMessage message, MiMessage miMessage) {
        message.setId(String.valueOf(miMessage.msgId));
        message.setReceiverId(miMessage.to);
        message.setSenderId(miMessage.from);
        message.setCreateTime(miMessage.sendTime * 1000L);
    }
}
