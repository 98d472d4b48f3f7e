/*
 * Adds a formatted-date getter to the framework DatePicker.
 */
package com.syridex.core.ui.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Locale;

/**
 * Date picker (the framework's DatePicker; layouts set datePickerMode="spinner") whose
 * getTime() gives the chosen date as "yyyy-MM-dd".
 */
public class TimePickerView extends DatePicker {

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTime() {
        // getMonth is zero-based, hence the +1: month index 2 and day 5 give "-03-05". Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", getYear(), getMonth() + 1, getDayOfMonth());
    }
}
