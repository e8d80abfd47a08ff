/*
 * Pushes price strings into one TextView held in a static field.
 */
package com.CyteTia.Beans;

import android.widget.TextView;

public class BrowsePrice {
    String price;
    static TextView  amount_field;

    public static void setId(TextView id) {
        amount_field = id;
    }
    /**
     * setId must run first; otherwise amount_field is null and this throws NullPointerException.
     */
    public static void setPrice(String price) {
        amount_field.setText(price);
    }
}
