/*
 * Stand-in for BundledEmojiCompatConfig of the support emoji library
 * (com.android.support:support-emoji-bundled), which is not served on Maven Central. Only the
 * members the app calls; there is no bundled font behind it.
 */
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

/**
 * The EmojiCompat settings of the bundled emoji font.
 */
public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
    }
}
