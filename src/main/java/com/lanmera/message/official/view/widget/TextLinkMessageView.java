/*
 * Renders a message as an avatar, text and a tappable link label. bind keeps the message for the
 * click listener. A tap on a message with an intent opens it through the Router, marks it clicked,
 * saves it on the executor and sends a reach report.
 */
package com.lanmera.message.official.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.router.core.Router;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.message.official.model.OfficialMessageBase;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.util.Map;

public class TextLinkMessageView extends BaseMessageView {
    private ImageView avatarImageView;
    private TextView contentTextView;
    private TextView clickTextView;
    /**
     * Last OfficialMessage bound here, read when the link is tapped. It stays null until such a
     * message is bound.
     */
    private OfficialMessage message;

    public TextLinkMessageView(Context context) {
        super(context);
    }

    @Override
    public void bind(OfficialMessageBase message) {
        super.bind(message);
        if (message instanceof OfficialMessage) {
            OfficialMessage newMessage = (OfficialMessage) message;
            this.message = newMessage;
            // The default avatar is used as both placeholder and error image. An empty URL skips
            // the request entirely.
            if (!TextUtils.isEmpty(newMessage.avatarUrl)) {
                GlideHelper
                        .with(this)
                        .load(newMessage.avatarUrl)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarImageView);
            }
            contentTextView.setText(newMessage.content);
            clickTextView.setText(newMessage.buttonText);
        }
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_text_link_message, this);
        super.initViews();
        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
        contentTextView = (TextView) findViewById(R.id.content_text_view);
        clickTextView = (TextView) findViewById(R.id.click_text_view);
        // Set once in initViews and reads the message field at tap time, so it always acts on the
        // most recently bound message.
        clickTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null) {
                    // Messages without an intent ignore taps entirely, with no navigation, flag,
                    // save or report.
                    if (!TextUtils.isEmpty(message.intent)) {
                        Router.open(message.intent);
                        // The flag is set in memory first, so the record the executor saves
                        // already carries click = 1.
                        message.click = 1;
                        // Final local for the runnable, which keeps pointing at this record even
                        // if the view is rebound before the update runs.
                        final OfficialMessage clickedMessage = message;
                        OfficialMessageManager.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                OfficialMessageManager.getMessageDao().update(clickedMessage);
                            }
                        });

                        reportClick(message.id);
                    }
                }
            }
        });
    }

    /**
     * Reports the link tap with the message id in the extras map. Exceptions are printed and not
     * rethrown, so a reporting failure leaves the navigation already done untouched.
     */
    private void reportClick(String msgId) {
        try {
            Map<String, String> extras = com.google.common.collect.Maps.newHashMap();
            // String.valueOf turns a null id into the text "null" instead of storing a null value.
            extras.put("msg_id", String.valueOf(msgId));

            ReachReport report = new ReachReport.Builder()
                    .withPageName("官方信息页信息链接点击")
                    .withExtra1("官方信息页")
                    .withElementType("btn")
                    .withTitle("跳转链接")
                    .withExtra2("对话框")
                    .withExtras(extras)
                    .build();

            StatisticReporter.reportReach(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
