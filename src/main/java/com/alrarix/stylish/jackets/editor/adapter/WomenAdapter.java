/*
 * Shows Constant.womenAddress through MenAdaptor's rows, so a row's position indexes the women's
 * array.
 */
package com.alrarix.stylish.jackets.editor.adapter;

import android.content.Context;

import com.alrarix.stylish.jackets.editor.constant.Constant;

public class WomenAdapter extends MenAdaptor {

    public WomenAdapter(Context context) {
        super(context, Constant.womenAddress);
    }
}
