/*
 * Parses HTML into styled text in legacy mode, which separates block elements with blank lines;
 * null gives empty text.
 */
package com.lanmera.common.util;

import android.content.Context;
import android.text.Html;

/**
 * Styled text from HTML markup.
 */
public class HtmlTextUtils {

    public static CharSequence fromHtml(Context context, String html) {
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
