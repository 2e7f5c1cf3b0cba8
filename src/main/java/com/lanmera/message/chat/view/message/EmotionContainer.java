/*
 * Builds a fixed emoji picker as three horizontal rows of eight square TextViews inside a vertical
 * white panel. Each of the first 23 cells shows one code point from emotionCodes, rendered through
 * EmojiCompat once EmojiInitializer reports it ready. Cell 23 is a delete key. Taps go to a single
 * EmotionClickListener set with setOnItemClickListener. Emoji taps pass the cell's current text,
 * and the delete key calls onDeleteClick.
 */
package com.lanmera.message.chat.view.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.text.emoji.EmojiCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmera.app.EmojiInitializer;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.migo.R;

public class EmotionContainer extends LinearLayout {

    private Context context;

    private EmotionContainer.EmotionClickListener itemClickListener;

    /**
     * Holds Unicode code points, each turned into chars with Character.toChars. The 23 entries
     * fill cells 0 to 22. Field initializers run before the constructor body, so this array and
     * emotionClickListener are already set when addEmotionRows is called.
     */
    private int[] emotionCodes = new int[]{
            0x1F600,
            0x1F602,
            0x1F923,
            0x1F603,
            0x1F604,
            0x1F605,
            0x1F606,
            0x1F609,
            0x1F60A,
            0x1F60E,
            0x1F60D,
            0x1F618,
            0x1F61A,
            0x1F929,
            0x1F623,
            0x1F61C,
            0x1F614,
            0x1F62D,
            0x1F628,
            0x1F62C,
            0x1F630,
            0x1F631,
            0x1F633
    };

    public EmotionContainer(Context context) {
        this(context, null);
    }

    public EmotionContainer(Context context,
            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionContainer(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Passing -1 and -2 at the end of the constructor sets the same MATCH_PARENT and
        // WRAP_CONTENT values again.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setBackgroundColor(getResources().getColor(android.R.color.white));

        int padding = DensityUtils.dpToPx(context, 20.0F);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);

        setOrientation(VERTICAL);

        addEmotionRows(emotionCodes);
        setLayoutParams(new LayoutParams(-1, -2));
    }

    /**
     * The grid is always 3 by 8, or 24 cells, whatever the array length. Cell id is i * 8 + j, so
     * row 1, column 2 is id 10.
     */
    public void addEmotionRows(int[] emotionCodes) {
        int cols = 8;
        int rows = 3;

        // create emotion item layout
        for (int i = 0; i < rows; ++i) {
            LinearLayout emotionLayout = new LinearLayout(context);
            emotionLayout.setOrientation(HORIZONTAL);
            emotionLayout.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams itemLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first two rows get the 6dp gap below them, so the last row sits directly on
            // the panel's bottom padding.
            if (i < rows - 1) {
                itemLayoutParams.bottomMargin = DensityUtils.dpToPx(context, 6.0F);
            }
            emotionLayout.setLayoutParams(itemLayoutParams);

            for (int j = 0; j < cols; ++j) {
                int id = i * cols + j;

                final TextView textView = new TextView(context);
                // Each cell is 32dp square with 5dp margins on every side, so one row takes 8 * 42
                // = 336dp across.
                int itemWidth = DensityUtils.dpToPx(context, 32.0F);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                int margin = DensityUtils.dpToPx(context, 5.0F);

                itemParams.setMargins(margin, margin, margin, margin);
                textView.setLayoutParams(itemParams);
                textView.setTextSize(25);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setGravity(Gravity.CENTER);
                // remove font padding.
                textView.setIncludeFontPadding(false);

                // A null array, or one with fewer entries, leaves the remaining cells blank but
                // still clickable.
                if (emotionCodes != null
                        && id < emotionCodes.length) {
                    final int emotionCode = emotionCodes[id];
                    // The text is set only when the callback fires. Until then the cell is empty,
                    // and tapping it sends empty text.
                    EmojiInitializer.install(new EmojiInitializer.EmojiLoadCallback() {
                        @Override
                        public void onEmojiReady(EmojiCompat emojiCompat) {
                            CharSequence sequence = emojiCompat
                                    .process(new String(Character
                                            .toChars(emotionCode)));

                            textView.setText(sequence);
                        }
                    });
                }

                // the last cell is the delete button
                if (id == 23) {
                    // The delete cell shows clear_btn as a left compound drawable. Its bounds
                    // start 3dp in, and it may also get an emoji above if the array has 24 or more
                    // entries.
                    Drawable drawable = getResources().getDrawable(R.drawable.clear_btn);
                    int minuW = drawable.getMinimumWidth();
                    int minuH = drawable.getMinimumHeight();
                    int paddingLeft = DensityUtils.dpToPx(context, 3.0F);
                    drawable.setBounds(paddingLeft, 0, paddingLeft + minuW, minuH);
                    textView.setCompoundDrawables(drawable, null, null, null);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onDeleteClick();
                            }
                        }
                    });
                } else {
                    // A single listener instance serves all emoji cells and tells them apart by
                    // the tapped view's text.
                    textView.setOnClickListener(emotionClickListener);
                }

                emotionLayout.addView(textView);
            }

            addView(emotionLayout);
        }
    }

    public void setOnItemClickListener(
            EmotionContainer.EmotionClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Casts to TextView, which holds because it is attached only to the cells created in
     * addEmotionRows.
     */
    private View.OnClickListener emotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (itemClickListener != null) {
                CharSequence text = ((TextView) v).getText();
                itemClickListener.onEmotionSelected(text);
            }
        }
    };

    public interface EmotionClickListener {
        void onEmotionSelected(CharSequence emotion);

        void onDeleteClick();
    }
}
