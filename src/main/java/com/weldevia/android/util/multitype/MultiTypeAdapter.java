package com.weldevia.android.util.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are bound by the binder registered for each item's class.
 * The view type of a row is the index of its class in registration order.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();

    /**
     * The adapter's own list. Callers may change it through getItems() and then notify.
     */
    private List<Object> items = new ArrayList<>();

    public MultiTypeAdapter() {
    }

    public <T> void register(@NonNull Class<T> clazz, @NonNull ItemViewBinder<T, ?> binder) {
        // Registering a class again replaces its binder.
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    @NonNull
    public List<?> getItems() {
        return items;
    }

    /**
     * Copies the list, so a caller that keeps changing its own list can diff it against the
     * adapter's items later. Callers notify the change themselves.
     */
    public void setItems(List<?> items) {
        this.items = items != null ? new ArrayList<Object>(items) : new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = items.get(position).getClass();
        int index = classes.indexOf(clazz);
        if (index < 0) {
            // A subclass of a registered class uses that class's binder.
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).isAssignableFrom(clazz)) {
                    return i;
                }
            }
            throw new IllegalStateException("No binder registered for " + clazz.getName());
        }
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<Object, RecyclerView.ViewHolder> binder =
                (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(holder.getItemViewType());
        binder.onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
