/*
 * Supplies a list view with one image row per drawable resource id in an int array: the men's
 * garments by default, or whatever array a subclass passes in. The count, the items and the rows
 * all read that one array, so a row's position is its index there.
 */
package com.alrarix.stylish.jackets.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrarix.stylish.jackets.editor.constant.Constant;

/**
 * One row per garment of its array, in the array's order, each row showing that garment.
 */
public class MenAdaptor extends BaseAdapter {

    private Context context;
    private int[] address;

    public MenAdaptor(Context context) {
        this(context, Constant.menAddress);
    }

    /**
     * Lets a subclass show its own array through these same rows. The reference is kept, so
     * positions map straight onto that array.
     */
    protected MenAdaptor(Context context, int[] address) {
        this.context = context;
        this.address = address;
    }

    @Override
    public int getCount() {
        return address.length;
    }

    @Override
    public Object getItem(int position) {
        return address[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which relies on this adapter having made it as an
        // ImageView. Only a null convertView creates a new one.
        ImageView row = (ImageView) convertView;
        if (row == null) {
            row = new ImageView(context);
        }
        row.setImageResource(address[position]);
        return row;
    }
}
