/*
 * Shows a list of accounts in an AdapterView, inflating one row layout per account and writing the
 * account's name into it. The list is held by reference and replaced by setAccounts, which does
 * not notify observers. Rows are recycled through a holder kept in the view's tag.
 */
package com.weldevia.android.ui.adapter;

import android.accounts.Account;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevia.android.R;

import java.util.List;

/**
 * Account List Adapter.
 */
public class AccountListAdapter extends BaseAdapter {

    List<Account> accounts;

    public AccountListAdapter(List<Account> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows and getItem and getView, which
        // index the list directly, are not reached.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row, not the account.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Account account = accounts.get(position);
        AccountViewHolder holder = null;

        // A row is inflated only when no recycled view is offered; a recycled view already carries
        // its holder in the tag, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gp_account_menu_item, parent, false);
            holder = new AccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        holder.bind(account);

        return convertView;
    }

    public void setAccounts(List<Account> accounts) {
        // No notifyDataSetChanged here, so the screen changes only after the caller notifies.
        this.accounts = accounts;      
    }

    private final class AccountViewHolder {
        View rootView; 
        ImageView icon;
        TextView accountName;
        private AccountViewHolder(View rootView) {
            this.rootView = rootView;
            this.icon = rootView.findViewById(R.id.iv_icon);
            this.accountName = rootView.findViewById(R.id.tv_account);
        }

        public void bind(Account account) {
            // Only the name is written; the icon view is looked up but left as the layout sets it.
            this.accountName.setText(account.name);
        }
    }
    
}
