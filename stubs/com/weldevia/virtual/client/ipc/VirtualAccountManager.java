// Stand-in for the app-virtualisation engine, not a rebuild: the accounts of each virtual user, kept
// in memory.
package com.weldevia.virtual.client.ipc;

import android.accounts.Account;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualAccountManager {
    private static final VirtualAccountManager instance = new VirtualAccountManager();
    private final Map<Integer, List<Account>> accounts = new HashMap<>();

    public static VirtualAccountManager get() {
        return instance;
    }

    public synchronized Account[] getAccounts(int userId, String type) {
        List<Account> result = new ArrayList<>();
        List<Account> list = accounts.get(userId);
        if (list != null) {
            for (Account account : list) {
                if (type == null || TextUtils.equals(type, account.type)) {
                    result.add(account);
                }
            }
        }
        return result.toArray(new Account[0]);
    }

    /**
     * False when the user already has this account.
     */
    public synchronized boolean addAccount(int userId, Account account) {
        List<Account> list = accounts.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            accounts.put(userId, list);
        }
        if (list.contains(account)) {
            return false;
        }
        return list.add(account);
    }

    public synchronized boolean removeAccount(int userId, Account account) {
        List<Account> list = accounts.get(userId);
        return list != null && list.remove(account);
    }
}
