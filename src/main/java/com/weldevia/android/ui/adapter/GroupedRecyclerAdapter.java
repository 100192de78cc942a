/*
 * Flattens a list of groups into one RecyclerView list where each group is a header row followed
 * by its children. A group with n children takes n+1 flat positions, and itemCount caches the sum;
 * only the constructor, setGroups, appendGroups and replaceGroups recompute it, so edits made to
 * the list in other ways leave the count out of step until one of them runs. getItemAt,
 * getItemType and getFlatPosition translate between flat positions and group/child indices by
 * walking groups from the start. Subclasses supply holder creation, binding and the child count.
 */
package com.weldevia.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.ui.widget.ItemClickListener;
import com.weldevia.android.ui.widget.GroupClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for implementing grouped RecyclerView.
 * <p>
 * 分组RecyclerView 适配器
 */
public abstract class GroupedRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Marks a header in ItemLocation.childIndex.
     */
    public static final int NO_CHILD_INDEX = -1;
    /**
     * isLastRowChild compares against the literal 1, so this value must stay 1.
     */
    public static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_CHILD = 2;
    protected List<G> groups;
    private int itemCount;
    private ItemClickListener childClickListener;
    private GroupClickListener groupClickListener;

    /**
     * Constructor.
     *
     * @param groups A list of groups. If no groups are populated at construction time,
     *               you can replace them later by using {@link #replaceGroups} method.
     */
    public GroupedRecyclerAdapter(List<G> groups) {
        // A null list becomes a new empty one, so groups is not null afterwards; otherwise the
        // caller's list is kept by reference and later edits to it are shared. getChildCount is
        // called next, before any subclass constructor body runs, so it must not depend on
        // subclass fields.
        this.groups = (groups == null ? new ArrayList<>() : groups);
        recomputeItemCount();
    }

    /**
     * Example: groups with 2 and 0 children give (1+2)+(1+0) = 4 rows.
     */
    private void recomputeItemCount() {
        int count = 0;
        for (G group : groups) {
            count += (1 + getChildCount(group));
        }
        itemCount = count;
    }

    protected abstract GVH createGroupViewHolder(ViewGroup parent);

    public GroupClickListener getGroupClickListener() {
        return groupClickListener;
    }


    public int getGroupSize() {
        if (groups != null) {
            return groups.size();
        } else {
            return 0;
        }
    }


    protected abstract int getChildCount(G group);

    protected abstract CVH createChildViewHolder(ViewGroup parent);

    protected abstract void bindGroupViewHolder(GVH holder, int groupIndex);

    protected abstract void bindChildViewHolder(CVH holder, int groupIndex, int childIndex, boolean isLastChild);

    public void setGroups(List<G> groups) {
        this.groups = (groups == null ? new ArrayList<G>() : groups);
        recomputeItemCount();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // FIRST_CHILD and NOT_FIRST_CHILD both map to the single child view type.
        return (getItemType(position) == ItemType.GROUP_TITLE ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD);
    }

    public ItemClickListener getChildClickListener() {
        return childClickListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemLocation location = getItemAt(position);
        if (location.childIndex == NO_CHILD_INDEX)
            bindGroupViewHolder((GVH) holder, location.groupIndex);
        else
            bindChildViewHolder((CVH) holder, location.groupIndex, location.childIndex,
                    location.isLast);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A click listener is attached only if one was set before the holder was created; setting
        // one later does not reach existing holders.
        if (viewType == VIEW_TYPE_GROUP) {
            GVH groupHolder = createGroupViewHolder(parent);
            if (groupClickListener != null) {
                groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupClickListener != null) {
                            // The position is read at click time, so a recycled holder reports the
                            // row it shows now, not the one it was created for.
                            int flatPosition = groupHolder.getAdapterPosition();
                            int groupIndex = getItemAt(flatPosition).groupIndex;
                            groupClickListener.onItemClick(v, groupIndex);
                        }
                    }
                });
            }
            return groupHolder;
        } else {
            CVH childHolder = createChildViewHolder(parent);
            if (childClickListener != null) {
                childHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childClickListener != null) {
                            int flatPosition = childHolder.getAdapterPosition();
                            ItemLocation location = getItemAt(flatPosition);
                            childClickListener.onItemClick(v, childHolder, location.groupIndex, location.childIndex);
                        }
                    }
                });
            }
            return childHolder;
        }
    }

    /**
     * Walks groups counting header and child rows. Example with groups of 2 and 3 children:
     * position 3 is group 1's header (childIndex -1); position 4 skips group 0 (childIndex 3 is
     * not below 2), then gives group 1, child 0, isLast false. A position past the last row falls
     * through with groupIndex equal to the number of groups.
     */
    public ItemLocation getItemAt(int position) {
        ItemLocation location = new ItemLocation();
        int itemPos = 0;
        for (G group : groups) {
            if (position == itemPos) {
                location.childIndex = NO_CHILD_INDEX;
                return location;
            }
            itemPos++;
            int childCount = getChildCount(group);
            if (childCount > 0) {
                location.childIndex = position - itemPos;
                if (location.childIndex < childCount) {
                    if (location.childIndex == childCount - 1)
                        location.isLast = true;
                    return location;
                }
                itemPos += childCount;
            }
            location.groupIndex++;
        }
        return location;
    }

    /**
     * Inverse of getItemAt for children: with a first group of 2 children, group 1 child 0 gives
     * (1+2)+1+0 = 4; passing NO_CHILD_INDEX yields 3, the group's header.
     */
    public int getFlatPosition(int groupIndex, int childIndex) {
        int flatPosition = 0;
        for (int i = 0; i < groupIndex; i++) {
            flatPosition += (1 + getChildCount(groups.get(i)));
        }
        return flatPosition + 1 + childIndex;
    }

    /**
     * This method does not update the internal item count and does not reflect changes in the UI.
     */
    private void addGroups(List<G> groups) {
        // Null is ignored; the groups are appended in place to the current list, which may be one
        // a caller passed in.
        if (groups != null)
            this.groups.addAll(groups);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getTotalChildCount() {
        int total = 0;
        for (G group : groups) {
            total += getChildCount(group);
        }
        return total;
    }


    /**
     * Example with groups of 2 and 3 children: 0 is a title, 1 a first child, 2 a later child, 3 a
     * title, 4 a first child. A group with no children only has its header, since the FIRST_CHILD
     * test needs a non-zero count. A position beyond all rows throws.
     */
    public ItemType getItemType(int position) {
        int itemPos = 0;
        for (G group : groups) {
            if (position == itemPos) {
                return ItemType.GROUP_TITLE;
            }
            int childCount = getChildCount(group);
            if (position == ++itemPos && childCount != 0) {
                return ItemType.FIRST_CHILD;
            }
            itemPos += childCount;
            if (position < itemPos)
                return ItemType.NOT_FIRST_CHILD;
        }
        throw new IllegalStateException("Could not find item type for item position " + position);
    }

    /**
     * Add new groups to the adapter. This method both changes the underlying data set and
     * performs the update in UI.
     *
     * @param groups New groups to append.
     */
    @SuppressWarnings("unused")
    public void appendGroups(List<G> groups) {
        // The old count is read before adding so the inserted range starts right after the former
        // last row; 4 rows plus a group with 1 child notifies an insert at 4 of 2 rows.
        int oldCount = getItemCount();
        addGroups(groups);
        recomputeItemCount();
        notifyItemRangeInserted(oldCount, itemCount - oldCount);
    }

    @SuppressWarnings("unused")
    public List<G> getGroups() {
        return groups;
    }

    public G getGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    /**
     * Replace current groups with new groups. This method both changes the underlying data set and
     * performs the update in UI.
     *
     * @param groups New groups to replace with.
     */
    public void replaceGroups(List<G> groups) {
        // Null returns with no refresh. Passing the adapter's own list skips clear, which would
        // empty both since they are one object, and just recounts and redraws.
        if (groups == null) {
            return;
        } else if (groups != this.groups) {
            this.groups.clear();
            addGroups(groups);
        }
        recomputeItemCount();
        notifyDataSetChanged();
    }

    /**
     * For grid layouts: true when the child sits in the group's last row of spanSize cells.
     * headNumber is the group's header position; the caller must pass the group the position
     * belongs to, and spanSize must be non-zero. Example: 5 children, span 3: children 3 and 4
     * give 3/3 = 1 = (5-1)/3, so true; child 2 gives 0, so false. Headers always give false.
     */
    public boolean isLastRowChild(int groupPosition, int positionInRecyclerView, int spanSize) {
        if (getItemViewType(positionInRecyclerView) == 1) {
            return false;
        }
        int headNumber = 0;
        for (int i = 0; i < groupPosition; i++) {
            headNumber += (1 + getChildCount(getGroup(i)));
        }
        if (positionInRecyclerView <= headNumber) {
            return false;
        }
        int itemNumber = getChildCount(getGroup(groupPosition));
        int positionInChild = positionInRecyclerView - headNumber - 1;
        return positionInChild / spanSize == (itemNumber - 1) / spanSize;
    }

    /**
     * Sets a callback to be used when a group item is clicked.
     *
     * @param groupClickListener The callback that will run
     */
    public void setGroupClickListener(GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    /**
     * Sets a callback to be used when a child item is clicked.
     *
     * @param itemClickListener The callback that will run
     */
    public void setChildClickListener(ItemClickListener itemClickListener) {
        this.childClickListener = itemClickListener;
    }

    /**
     * Types of different display items.
     */
    public enum ItemType {
        GROUP_TITLE,
        FIRST_CHILD,
        NOT_FIRST_CHILD
    }

    /**
     * groupIndex starts at 0 and getItemAt advances it as it passes groups; isLast is set only for
     * children.
     */
    public static class ItemLocation {

        public int groupIndex;
        /**
         * -1 if item is the group title.
         */
        public int childIndex = NO_CHILD_INDEX;

        public boolean isLast = false;  //if item is last child in group, returns true
    }

}
