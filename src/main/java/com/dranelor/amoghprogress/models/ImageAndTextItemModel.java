/*
 * Row model for list adapters: item type, main and accessory image resource ids, title, subtitle,
 * id, array index and an enabled flag. MatTransferItemsFragment fills one per transfer item.
 * Instances order by title through compareTo.
 */
package com.dranelor.amoghprogress.models;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.TextHelper;

public class ImageAndTextItemModel implements Comparable<ImageAndTextItemModel>  {

    private MenuItemType itemType;
    private int imageResId;
    private int accesoryImageResId;
    private String title;
    private String subTitle;
    private int id;
    private int arrayIndex;
    /**
     * Rows start enabled unless setEnabled(false) is called.
     */
    private boolean isEnabled = true;

    public ImageAndTextItemModel() {
    }

    public ImageAndTextItemModel(MenuItemType itemType, String title, int imageResId) {
        this.itemType = itemType;
        this.title = title;
        this.imageResId = imageResId;
    }

    public int getAccesoryImageResId() {
        return accesoryImageResId;
    }

    public void setAccesoryImageResId(int accesoryImageResId) {
        this.accesoryImageResId = accesoryImageResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public MenuItemType getItemType() {
        return itemType;
    }

    public void setItemType(MenuItemType itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Stores "" when the text is blank according to TextHelper.isNullOrEmptyOrSpace, or is the
     * literal word null in any case (such as "NULL"). Values set through this method are therefore
     * never null, but the field is null until it is first set.
     */
    public void setSubTitle(String subTitle) {

        if(TextHelper.isNullOrEmptyOrSpace(subTitle) == true) {
            this.subTitle = "";
        }
        else if(subTitle.equalsIgnoreCase("null")) {
            this.subTitle = "";
        }
        else {
            this.subTitle = subTitle;
        }

    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Case-sensitive String.compareTo on titles, so "B" sorts before "a". A null title on this
     * model throws NullPointerException.
     */
    @Override
    public int compareTo(ImageAndTextItemModel model) {

        String title1 = this.title;
        String title2 = model.title;
        int compare =  title1.compareTo(title2);
        return compare;
    }

}
