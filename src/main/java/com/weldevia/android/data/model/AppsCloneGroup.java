/*
 * Collects AppItemModel rows under one section type, recommended or all, and maps that type to a
 * string resource for the section label. Items keep insertion order, nulls are ignored, and sort
 * reorders the list in place.
 */
package com.weldevia.android.data.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.weldevia.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsCloneGroup {
    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_NORMAL = 1;

    private int mType;
    private int mLabelId;
    private List<AppItemModel> mChilds = new ArrayList<>();

    /**
     * Any type other than the two constants leaves mLabelId at 0, which getLabel treats as no
     * label and answers with null.
     */
    public AppsCloneGroup(int type) {
        this.mType = type;
        if (type == TYPE_NORMAL) {
            this.mLabelId = R.string.app_all;
        } else if (type == TYPE_RECOMMEND) {
            this.mLabelId = R.string.app_recommend;
        }
    }

    public void addItem(AppItemModel item) {
        if (item != null) {
            mChilds.add(item);
        }
    }

    @Nullable
    public AppItemModel getItem(int i) {
        // An index outside 0 to size minus 1 returns null instead of throwing, which matches the
        // @Nullable annotation.
        if (i < mChilds.size() && i >= 0) {
            return mChilds.get(i);
        }
        return null;
    }

    public String getLabel(Context c) {
        if (mLabelId > 0) {
            return c.getString(mLabelId);
        }
        return null;
    }

    public int getType() {
        return mType;
    }

    public int size() {
        return mChilds.size();
    }

    /**
     * An empty list or a null comparator leaves the order unchanged.
     */
    public void sort(Comparator<AppItemModel> comparator) {
        if (!mChilds.isEmpty() && comparator != null) {
            Collections.sort(mChilds, comparator);
        }
    }

}
