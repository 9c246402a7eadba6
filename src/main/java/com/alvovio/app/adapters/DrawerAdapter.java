/*
 * Binds an array of DrawerItem captions and icons to rows of a layout chosen by the caller. Each
 * row's views are looked up once and kept in a ViewHolder stored in the row tag.
 */
package com.alvovio.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.helpers.DrawerItem;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    int layoutResId;
    /**
     * getView reads rows straight from this array by position.
     */
    DrawerItem data[] = null;

    public DrawerAdapter(Context context, int layoutResId, DrawerItem[] data) {
        super(context, layoutResId, data);
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) row.findViewById(R.id.iv_drawer_image);
            holder.tvCaption = (TextView) row.findViewById(R.id.tv_drawer_caption);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Reads from the field array, so caption changes made by editDescription show up here.
        DrawerItem item = data[position];
        holder.tvCaption.setText(item.getCaption());
        holder.ivIcon.setImageResource(item.getResId());
        return row;
    }

    /**
     * Changes the caption in place without notifying the list; the new text appears the next time
     * that row is bound.
     */
    public void editDescription(String description, int position){
        if(data != null && data.length >= position){
            data[position].setCaption(description);
        }
    }
    /**
     * Holds a row's two views so findViewById runs only once for each inflated row.
     */
    static class ViewHolder {
        ImageView ivIcon;
        TextView tvCaption;
    }
}
