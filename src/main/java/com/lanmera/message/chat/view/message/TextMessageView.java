/*
 * Displays a text message on the send or receive side, after it has passed through
 * EmojiCompat.process once EmojiInitializer delivers the EmojiCompat instance.
 */
package com.lanmera.message.chat.view.message;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lanmera.app.EmojiInitializer;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.TextMessage;
import com.lanmera.migo.R;

public class TextMessageView extends BaseMessageView {

    private TextView receiveTextView;
    private TextView sendTextView;

    public TextMessageView(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(final BaseImMessage message) {
        super.bindMessage(message);

        if (message instanceof TextMessage) {
            final TextMessage textMessage = (TextMessage) message;

            // The text view stays as it was until this callback fires. The side is chosen from the
            // message captured at bind time.
            EmojiInitializer.install(new EmojiInitializer.EmojiLoadCallback() {
                @Override
                public void onEmojiReady(EmojiCompat emojiCompat) {
                    CharSequence sequence = emojiCompat.process(textMessage.getText());

                    if (message.isSelf()) {
                        sendTextView.setText(sequence);
                    } else {
                        receiveTextView.setText(sequence);
                    }
                }
            });
        }
    }

    @Override
    protected void initViews() {
        // Inflates before super.initViews so the base class can find its send and receive views in
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.view_text_message, this);

        super.initViews();

        receiveTextView = findViewById(R.id.receive_content_text_view);
        sendTextView = findViewById(R.id.send_content_text_view);
    }
}
