/*
 * Converts between the IM SDK's TIMMessage and the app's BaseImMessage types in both directions.
 * Incoming messages are classified by their first element only: text and face elements become a
 * TextMessage, images an ImageMessage, and custom elements a PassThroughMessage or CustomMessage.
 * Sender, receiver, id and time are then copied in. Outgoing messages go back through toTimMessage
 * using the integer type code. Face emoticons round-trip as ImageSpans laid over the decimal
 * digits of their index. buildSpannable writes those digits and toTimTextMessage parses them back.
 * setAppContext must be called before converting faces, because the emoticon assets are loaded
 * through that static context.
 */
package com.lanmera.im.convert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.lanmera.im.emoji.EmojiTable;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.CustomMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.im.protocol.message.type.TextMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM消息的封装类型转换
 */

public class MessageConverter {

    /**
     * Shared by all static methods; only buildSpannable reads it, to open emoticon assets and
     * build ImageSpans.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * 转换为imMessage类型
     */
    public static BaseImMessage toBaseImMessage(TIMMessage timMessage) {
        BaseImMessage baseImMessage = null;
        // Only element 0 decides the message kind; later elements are read only by the text path,
        // which walks them all.
        TIMElem elem = timMessage.getElement(0);
        final TIMElemType elemType = elem.getType();
        switch (elemType) {
            case Text:
            case Face:
                baseImMessage = toTextMessage(timMessage);
                break;
            case Image:
                baseImMessage = toImageMessage(timMessage);
                break;
            case Custom:
                baseImMessage = toCustomMessage(timMessage);
                break;
            // Element types not listed give a null result, and then no fields are filled in.
            default:
                break;
        }
        if (baseImMessage != null) {
            fillMessageFields(baseImMessage, timMessage);
        }
        return baseImMessage;
    }

    private static void fillMessageFields(BaseImMessage baseImMessage, TIMMessage timMessage) {
        // The SDK timestamp is in seconds and is stored in milliseconds, so 12 becomes 12000.
        baseImMessage.setCreateTime(timMessage.timestamp() * 1000L);
        baseImMessage.setSenderId(timMessage.getSender());
        // For our own messages the receiver is the conversation peer; for incoming ones it is the
        // logged-in user.
        if(timMessage.isSelf()){
            baseImMessage.setReceiverId(timMessage.getConversation().getPeer());
        }else{
            baseImMessage.setReceiverId(TIMManager.getInstance().getLoginUser());
        }
        baseImMessage.setId(timMessage.getMsgId());
        // 是否是自己发出的消息
        baseImMessage.setSelf(timMessage.isSelf());
    }

    private static ImageMessage toImageMessage(TIMMessage timMessage) {
        ImageMessage imageMessage = new ImageMessage();
        TIMImageElem ele = (TIMImageElem) timMessage.getElement(0);
        List<TIMImage> images = ele.getImageList();
        // Each non-null image overwrites all five fields, so the last non-null entry in the list
        // is the one kept.
        for (TIMImage image : images) {
            if (image == null) {
                continue;
            }
            imageMessage.setUrl(image.getUrl());
            imageMessage.setUuid(image.getUuid());
            imageMessage.setSize(image.getSize());
            imageMessage.setWidth(image.getWidth());
            imageMessage.setHeight(image.getHeight());
        }
        return imageMessage;
    }

    private static TextMessage toTextMessage(TIMMessage timMessage) {
        TextMessage txtMessage = new TextMessage();
        List<TIMElem> elemList = new ArrayList<>();
        boolean containsText = false;
        for (int i = 0; i < timMessage.getElementCount(); ++i) {
            elemList.add(timMessage.getElement(i));
            if (timMessage.getElement(i).getType() == TIMElemType.Text) {
                containsText = true;
            }
        }
        SpannableStringBuilder stringBuilder = buildSpannable(elemList);
        // With faces only, a leading space is added before the span text.
        if (!containsText) {
            // 只有表情时在开头插入一个空格
            stringBuilder.insert(0, " ");
        }
        txtMessage.setText(stringBuilder);
        // The summary is built separately as plain text: text elements plus each face's stored
        // name, not its index digits.
        StringBuilder summaryBuilder = extractSummary(timMessage);
        txtMessage.setSummary(summaryBuilder.toString());
        return txtMessage;
    }

    private static SpannableStringBuilder buildSpannable(List<TIMElem> elemList) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < elemList.size(); i++) {
            TIMElemType type = elemList.get(i).getType();
            switch (type) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) elemList.get(i);
                    builder.append(textElem.getText());
                    break;
                case Face:
                    TIMFaceElem imgElem = (TIMFaceElem) elemList.get(i);
                    // The span must start where this face's digits are about to be appended.
                    int start = builder.length();
                    try {
                        // face elem 部分
                        InputStream stream = appContext.getAssets().open(String.format(Locale.US,"emoticon/%d.gif", imgElem.getIndex()));
                        if (stream != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            Matrix mm = new Matrix();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // The decoded emoticon is drawn at twice its size, so a 24x24 bitmap
                            // becomes 48x48.
                            mm.postScale(2f, 2f);
                            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mm, true);
                            ImageSpan span = new ImageSpan(appContext, resizedBitmap, ImageSpan.ALIGN_BASELINE);
                            builder.append(String.valueOf(imgElem.getIndex()));
                            // The span covers exactly the digits just appended. Index 12 appends
                            // "12" at start 5, so the span is 5 to 7; toTimTextMessage reads those
                            // digits back.
                            builder.setSpan(span, start, start + countDigits(imgElem.getIndex()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            stream.close();
                        }
                    } catch (IOException ignored) {
                    }
                    break;
                default:
                    break;
            }
        }
        return builder;
    }

    private static StringBuilder extractSummary(TIMMessage timMessage) {
        StringBuilder summaryBuilder = new StringBuilder();
        for (int i = 0; i < timMessage.getElementCount(); ++i) {
            TIMElemType type = timMessage.getElement(i).getType();
            switch (type) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) timMessage.getElement(i);
                    summaryBuilder.append(textElem.getText());
                    break;
                case Face:
                    // face elem 部分
                    TIMFaceElem faceElem = (TIMFaceElem) timMessage.getElement(i);
                    // The data bytes hold the face's name, set from EmojiTable when sending; a
                    // face with null data adds nothing to the summary.
                    byte[] data = faceElem.getData();
                    if (data != null) {
                        // 自定义表情的名称
                        String emoji = new String(data, Charset.forName("UTF-8"));
                        summaryBuilder.append(emoji);
                    }
                    break;
                default:
                    break;
            }
        }
        return summaryBuilder;
    }

    /**
     * Counts characters of the decimal form, e.g. 7 gives 1 and 123 gives 3; this is the span
     * length buildSpannable needs.
     */
    private static int countDigits(int n) {
        return String.valueOf(n).length();
    }

    /**
     * Custom data must be UTF-8 JSON. Only an object with both "type" and "data", where type is
     * "server", becomes a PassThroughMessage carrying data.payLoad. Any other JSON goes to
     * CustomMessage as a whole string.
     */
    private static BaseImMessage toCustomMessage(TIMMessage message) {
        BaseImMessage baseImMessage = null;
        boolean isServer = false;

        TIMCustomElem custom = (TIMCustomElem) message.getElement(0);
        try {
            String json = new String(custom.getData(), "UTF-8");
            JSONObject data = new JSONObject(json);
            if (data.has("type") && data.has("data")) {
                String type = data.getString("type");
                JSONObject customData = data.getJSONObject("data");

                if ("server".equals(type)) {
                    // If "payLoad" is missing this throws before isServer is set, so the catch
                    // runs and the method returns null.
                    String payload = customData.getString("payLoad");
                    isServer = true;
                    PassThroughMessage passMsg = new PassThroughMessage();
                    passMsg.setPayload(payload);
                    baseImMessage = passMsg;
                }
            }

            // 客户端自行定义的 custom
            if (!isServer) {
                baseImMessage = new CustomMessage().parseCustomMessageFromJson(json);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return baseImMessage;
    }

    /**
     * The type codes handled are 1, 3 and 4, cast to TextMessage, ImageMessage and CustomMessage.
     * Any other code returns the empty TIMMessage created first, not null.
     */
    public static TIMMessage toTimMessage(BaseImMessage baseImMessage) {
        TIMMessage timMessage = new TIMMessage();
        int type = baseImMessage.getType();
        switch (type) {
            case 1:
                timMessage = toTimTextMessage((TextMessage) baseImMessage);
                break;
            case 3:
                timMessage = toTimImageMessage((ImageMessage) baseImMessage);
                break;
            case 4:
                timMessage = toTimCustomMessage((CustomMessage) baseImMessage);
                break;
            default:
                break;
        }
        return timMessage;
    }

    private static TIMMessage toTimTextMessage(TextMessage baseImMessage) {
        TIMMessage message;
        if (baseImMessage == null) {
            return null;
        }
        message = new TIMMessage();

        CharSequence text = baseImMessage.getText();
        // Only an Editable can carry face spans. Plain CharSequences go out as one text element
        // and lose any spans.
        if (text instanceof Editable) {
            // input-text
            Editable editable = (Editable) text;
            int start = 0;

            // sort by span-start
            ImageSpan[] spans = editable.getSpans(start, editable.length(), ImageSpan.class);
            List<ImageSpan> spanList = sortSpans(editable, spans);

            // Spans are walked from left to right. Text before each span becomes a text element,
            // and start then moves past the span. For "hi12yo" with a span over "12" at 2 to 4,
            // the elements are "hi", face 12, "yo".
            for (ImageSpan span : spanList) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (start < spanStart) {
                    TIMTextElem textElem = new TIMTextElem();
                    textElem.setText(editable.subSequence(start, spanStart).toString());
                    message.addElement(textElem);
                }
                start = spanEnd;

                // add emotion
                TIMFaceElem faceElem = new TIMFaceElem();
                // Precondition: the spanned text is the decimal index that buildSpannable wrote.
                // Any other characters under an ImageSpan make parseInt throw
                // NumberFormatException.
                int index = Integer.parseInt(editable.subSequence(spanStart, spanEnd).toString());
                faceElem.setIndex(index);
                // The name bytes are attached only when the index is inside EmojiTable.emojiTags;
                // a face outside the table is still sent, just without data.
                if (index < EmojiTable.emojiTags.length) {
                    faceElem.setData(EmojiTable.emojiTags[index].getBytes(Charset.forName("UTF-8")));
                }
                message.addElement(faceElem);
            }
            // add text which is after the last emotion
            if (start < editable.length()) {
                TIMTextElem textElem = new TIMTextElem();
                textElem.setText(editable.subSequence(start, editable.length()).toString());
                message.addElement(textElem);
            }
        } else {
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(text.toString());
            message.addElement(textElem);
        }
        return message;
    }

    private static TIMMessage toTimCustomMessage(CustomMessage baseImMessage) {
        TIMMessage message;
        if (baseImMessage == null) {
            return null;
        }
        message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        // The CustomMessage's toJson output becomes the element's raw bytes; toCustomMessage reads
        // them back as UTF-8 JSON.
        customElem.setData(baseImMessage.toJson().getBytes());
        message.addElement(customElem);
        return message;
    }

    private static TIMMessage toTimImageMessage(ImageMessage baseImMessage) {
        TIMMessage message;
        if (baseImMessage == null) {
            return null;
        }
        message = new TIMMessage();
        TIMImageElem imageElem = new TIMImageElem();
        // The message's url is given to the SDK as the image path, and its level is copied as set
        // on the ImageMessage.
        imageElem.setPath(baseImMessage.getUrl());
        imageElem.setLevel(baseImMessage.getLevel());
        message.addElement(imageElem);
        return message;
    }

    /**
     * getSpans does not promise an order, so spans are sorted by start offset before text and
     * faces are interleaved.
     */
    private static List<ImageSpan> sortSpans(final Editable editable, ImageSpan[] spans) {
        List<ImageSpan> spanList = new ArrayList<>();
        Collections.addAll(spanList, spans);
        Collections.sort(spanList, new Comparator<ImageSpan>() {

            @Override
            public int compare(ImageSpan o1, ImageSpan o2) {
                return compareBySpanStart(o1, o2);
            }

            public int compareBySpanStart(ImageSpan o1, ImageSpan o2) {
                // Subtracting start offsets orders spans ascending; offsets of attached spans are
                // non-negative, so the difference keeps its sign.
                return editable.getSpanStart(o1) - editable.getSpanStart(o2);
            }
        });
        return spanList;
    }
}
