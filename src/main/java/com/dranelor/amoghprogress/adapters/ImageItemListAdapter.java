/*
 * Renders ImageAndTextItemModel rows for a ListView: header items become non-clickable section
 * titles, and other items become a row with an optional image, a title, a subtitle, a delete icon
 * and an accessory icon. The setters choose whether the delete and accessory icons are visible and
 * which listeners receive their taps. getView reads these settings each time it draws a row.
 * Listeners receive only the tapped icon view, so callers work out the row from that view.
 */
package com.dranelor.amoghprogress.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

public class ImageItemListAdapter extends ArrayAdapter {

    Context context;
    private Resources resources;
    private String packageName;
    LayoutInflater inflater;

    private boolean showDelete = false;
    private DeleteRowListener deleteRowListener = null;

    private boolean showAccessory = false;
    /**
     * Default accessory image, used for items whose own accessory id is not above zero.
     */
    private int accessoryImageResId = R.drawable.nextgreen;
    private AccessoryClickListener accessoryClickListener = null;

    public ImageItemListAdapter(Context context, ArrayList list) {
        super(context, 0, list);

        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setShowDelete(boolean showDelete){
        this.showDelete = showDelete;
    }

    public void setDeleteRowListener(DeleteRowListener listener){
        this.deleteRowListener = listener;
    }

    public void setShowAccessory(boolean showAccessory){
        this.showAccessory = showAccessory;
    }

    public void setAccessoryImageResId(int id){
        this.accessoryImageResId = id;
    }

    public void setAccessoryClickListener(AccessoryClickListener listener){
        this.accessoryClickListener = listener;
    }

    /**
     * A new view is inflated on every call and convertView is ignored, so the visibility and
     * colour filter changes below never carry over from another item's row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        TextView sectionHeader;
        ImageAndTextItemModel item = (ImageAndTextItemModel) getItem(position);

        if (item.getItemType() == MenuItemType.Header) {
            view = inflater.inflate(R.layout.section_header, null);
            view.setClickable(false);
            sectionHeader = ((TextView)view.findViewById(R.id.section_header));
            sectionHeader.setText(item.getTitle());

        } else {
            view = inflater.inflate(R.layout.row_item_with_image, null);
            TextView titleTextView;
            TextView subTitleTextView;
            titleTextView = ((TextView)view.findViewById(R.id.titleTextView));
            subTitleTextView = ((TextView)view.findViewById(R.id.subtitleTextView));

            titleTextView.setText(item.getTitle());
            subTitleTextView.setText(item.getSubTitle());

            ImageView photoImageView = (ImageView) view.findViewById(R.id.imageView);
            // Only ids above zero are shown; 0 hides the image with GONE, so the row keeps no
            // empty space for it.
            if(item.getImageResId() > 0) {
                photoImageView.setImageResource(item.getImageResId());
                // Disabled items keep their image but get the greyed filter and stop responding to
                // the image view.
                if (!item.isEnabled()) {
                    photoImageView.setEnabled(false);
                    photoImageView.setColorFilter(UiHelper.getDisabledEffect());
                }
            } else{
                photoImageView.setVisibility(View.GONE);
            }

            ImageView deleteImageView = (ImageView) view.findViewById(R.id.deleteImageView);
            // A hidden delete icon still gets its click listener, but being GONE it can't be
            // tapped.
            if(!showDelete){
                deleteImageView.setVisibility(View.GONE);
            }
            // The icon view itself is passed on, not a position; the caller resolves the row from
            // it.
            deleteImageView.setOnClickListener(view1 -> {
                if(deleteRowListener != null){
                    deleteRowListener.deleteListRow(view1);
                }
            });

            ImageView accessoryImageView = (ImageView) view.findViewById(R.id.accesoryImageView);

            if(!showAccessory){
                accessoryImageView.setVisibility(View.GONE);
            } else{
                // An item's own accessory image wins when its id is above zero, otherwise the
                // adapter-wide default is used.
                accessoryImageView.setImageResource((item.getAccesoryImageResId() > 0) ? item.getAccesoryImageResId(): this.accessoryImageResId);
            }

            // Like delete, the accessory listener is set even when the icon is hidden; a null
            // listener makes the tap do nothing.
            accessoryImageView.setOnClickListener(view12 -> {
                if(accessoryClickListener != null){
                    accessoryClickListener.accessoryClicked(view12);
                }
            });
        }
        return view;
    }

    public interface DeleteRowListener{
        void deleteListRow(View view);
    }

    public interface AccessoryClickListener{
        void accessoryClicked(View view);
    }
}
