/*
 * Builds a date picker from three WheelViews whose item indexes map to dates: the year index is
 * the year minus 1900, the month index is the Calendar month (0..11) and the day index is the day
 * minus one. The constructor sets the adapters, then positions the wheels from the start date,
 * then builds the day wheel. Touches on the year and month wheels rebuild the day wheel so its
 * length follows the month. getDate turns the indexes back into text.
 */
package com.lanmera.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.lanmera.migo.R;
import com.lanmera.uisupport.wheelview.NumericWheelAdapter;
import com.lanmera.uisupport.wheelview.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a birthday on three wheels (year, month, day) and hands it out as "yyyy-MM-dd". The day
 * wheel follows the length of the chosen month.
 */
public class BirthdayPickerDialog extends Dialog {

    private static final int FIRST_YEAR = 1900;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private DialogInterface.OnClickListener buttonListener;

    private BirthdayPickerDialog(Context context, String date) {
        super(context, R.style.dialog_theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_birthday_picker);
        yearWheel = (WheelView) findViewById(R.id.wheel_year);
        monthWheel = (WheelView) findViewById(R.id.wheel_month);
        dayWheel = (WheelView) findViewById(R.id.wheel_day);

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearWheel.setViewAdapter(new NumericWheelAdapter(context, FIRST_YEAR, thisYear));
        monthWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
        // This must come before setCurrentItem below so that an out-of-range month wraps instead
        // of clamping: a month of 13 gives index 12, which wraps to January.
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);

        String[] parts = date == null ? new String[0] : date.split("-");
        // Parsing "1990-05-31" gives year index 90, month index 4 and day index 30; a year before
        // 1900 clamps to 1900 because the year wheel is not cyclic.
        yearWheel.setCurrentItem(parts.length > 0 ? parse(parts[0], thisYear) - FIRST_YEAR : thisYear - FIRST_YEAR);
        monthWheel.setCurrentItem(parts.length > 1 ? parse(parts[1], 1) - 1 : 0);
        updateDays(parts.length > 2 ? parse(parts[2], 1) - 1 : 0);

        View.OnTouchListener monthOrYearChange = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Returning true consumes the event, so the framework skips the wheel's own
                // onTouchEvent; calling it here keeps dragging working before the days are
                // recomputed.
                v.onTouchEvent(event);
                updateDays(dayWheel.getCurrentItem());
                return true;
            }
        };
        yearWheel.setOnTouchListener(monthOrYearChange);
        monthWheel.setOnTouchListener(monthOrYearChange);
        findViewById(R.id.birthday_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    // With a listener, closing the dialog is left to it; only without one does OK
                    // dismiss.
                    buttonListener.onClick(BirthdayPickerDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Only NumberFormatException is caught; the parts that split returns are never null.
     */
    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void updateDays(int dayIndex) {
        Calendar month = Calendar.getInstance();
        // clear drops the current time fields, so only the year, the month and day 1 are set when
        // the month length is read.
        month.clear();
        month.set(FIRST_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 1, days, "%02d"));
        // Keeps the chosen day when the new month is long enough: moving 31 March to February 2001
        // gives min(30, 27) = 27, the 28th.
        dayWheel.setCurrentItem(Math.min(dayIndex, days - 1));
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

    public void showPicker() {
        show();
    }

    /**
     * The date on the wheels as "yyyy-MM-dd".
     */
    public String getDate() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d", FIRST_YEAR + yearWheel.getCurrentItem(),
                monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
    }

    public static class Builder {
        private final Context context;
        private String date;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The date the wheels start on, "yyyy-MM-dd".
         */
        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        public BirthdayPickerDialog create() {
            return new BirthdayPickerDialog(context, date);
        }
    }
}
