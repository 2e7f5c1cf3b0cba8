package com.lanmera.ui.activity.invite.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Sends an invite text with its link through WhatsApp, SMS or the system share sheet.
 */
public class InviteShareUtils {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Opens WhatsApp with the message. Returns false, and opens nothing, when WhatsApp is not
     * installed.
     */
    public static boolean shareToWhatsApp(Activity activity, String text, String link) {
        Intent intent = buildSendIntent(text, link);
        intent.setPackage(WHATSAPP_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Opens the SMS app with the message as its body; the result comes back to the activity under
     * requestCode.
     */
    public static void shareBySms(Activity activity, String text, String link, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", buildMessage(text, link));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No messaging app is installed; nothing is opened.
        }
    }

    /**
     * Lets the user pick any app that can send text.
     */
    public static void shareToOthers(Activity activity, String text, String link) {
        activity.startActivity(Intent.createChooser(buildSendIntent(text, link), null));
    }

    private static Intent buildSendIntent(String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, buildMessage(text, link));
        return intent;
    }

    /**
     * The text followed by the link, or whichever of the two is not empty.
     */
    private static String buildMessage(String text, String link) {
        if (TextUtils.isEmpty(text)) {
            return link == null ? "" : link;
        }
        if (TextUtils.isEmpty(link)) {
            return text;
        }
        return text + " " + link;
    }
}
