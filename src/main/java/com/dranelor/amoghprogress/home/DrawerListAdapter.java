/*
 * Binds each drawer item to a row inflated from drawer_list_item, showing the item's content as
 * text and its icon resource as the image.
 */
package com.dranelor.amoghprogress.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranelor.amoghprogress.R;

import java.util.List;

public class DrawerListAdapter extends ArrayAdapter {
    Context mContext;
    /**
     * The same list handed to the superclass, so adapter positions index it directly.
     */
    List<DrawerListContent.DrawerItem> mData;

    public DrawerListAdapter(@NonNull Context context, int resource, @NonNull List<DrawerListContent.DrawerItem> objects) {
        super(context, resource, objects);
        mContext = context;
        mData = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a row only when no recycled view is offered; attachToRoot is false because the
        // list adds the row itself.
        if (convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.drawer_list_item,parent,false);
        }

        // A position beyond the list's size would throw here.
        DrawerListContent.DrawerItem currentItem = mData.get(position);

        TextView name = convertView.findViewById(R.id.drawerItemName);
        name.setText(currentItem.content);

        ImageView imageView = convertView.findViewById(R.id.drawerIcon);
        imageView.setImageResource(currentItem.icon);

        return  convertView;
    }
}
