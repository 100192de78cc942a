/*
 * Compares two mixed lists of gallery rows for DiffUtil: polling banners, single apps, section
 * titles, footers and rows of one or two apps. Identity and content checks both go through
 * contentsMatch. An item therefore counts as the same only when its content is unchanged, so
 * DiffUtil reports a changed row as a removal plus an insertion. Two items of different types, or
 * of types not listed here, never match.
 */
package com.weldevia.android.ui.adapter.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.weldevia.android.data.appwall.model.AppInfo;
import com.weldevia.android.data.model.AppGalleryBean;
import com.weldevia.android.data.model.AppGalleryPollingBean;
import com.weldevia.android.data.model.AppGalleryTitleBean;
import com.weldevia.android.data.model.Footer;

import java.util.List;

public class DiffCallback extends DiffUtil.Callback {

    /**
     * Both lists are held by reference and must stay unchanged while DiffUtil runs.
     */
    private final List<Object> oldList;
    private final List<Object> newList;

    public DiffCallback(List<Object> oldList, List<Object> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Uses the same test as the content check.
        return contentsMatch(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return contentsMatch(oldItemPosition, newItemPosition);
    }

    private boolean contentsMatch(int oldItemPosition, int newItemPosition) {
        Object oldObj = oldList.get(oldItemPosition);
        Object newObj = newList.get(newItemPosition);
        if(oldObj instanceof AppGalleryPollingBean && newObj instanceof AppGalleryPollingBean) {
            AppGalleryPollingBean oldBean = (AppGalleryPollingBean) oldObj;
            AppGalleryPollingBean newBean = (AppGalleryPollingBean) newObj;
            // Null data on either side counts as different.
            if(oldBean.getData() != null && newBean.getData() != null) {
                //数据为空时视为不同
                if(oldBean.getData().size() != newBean.getData().size() || oldBean.getData().size() == 0) {
                    return false;
                }
                for(int i = 0; i < oldBean.getData().size(); i ++) {
                    // Relies on equals of the element type, in order, so the same entries in a
                    // different order count as different.
                    if(!oldBean.getData().get(i).equals(newBean.getData().get(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else if (oldObj instanceof AppInfo && newObj instanceof AppInfo) {
            return ((AppInfo) oldObj).equals(((AppInfo) newObj));
        } else if(oldObj instanceof AppGalleryTitleBean && newObj instanceof AppGalleryTitleBean) {
            // Any two titles count as equal, as do any two footers, so they keep their place
            // across updates.
            return true;
        } else if(oldObj instanceof Footer && newObj instanceof Footer) {
            return true;
        } else if(oldObj instanceof AppGalleryBean && newObj instanceof AppGalleryBean) {
            AppGalleryBean oldBean = (AppGalleryBean) oldObj;
            AppGalleryBean newBean = (AppGalleryBean) newObj;
            AppInfo[] oldInfos = oldBean.getData();
            AppInfo[] newInfos = newBean.getData();
            // Null arrays or different lengths differ; for example, a two-app row never matches a
            // one-app row.
            if(oldInfos == null || newInfos == null || oldInfos.length != newInfos.length) {
                return false;
            } else {
                //两列
                if(oldInfos.length == 2) {
                    // Both cells are compared in order, so [A,B] against [B,A] gives false.
                    if(oldInfos[0].equals(newInfos[0]) && oldInfos[1].equals(newInfos[1])) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    //单独一行
                    if(oldInfos[0].equals(newInfos[0])) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        } else {
            return false;
        }
    }
}
