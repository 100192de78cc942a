/*
 * Runnable whose run sets a flag to true, so getFlag tells whether it ran since setFlag.
 */
package com.weldevia.android.data.ads;

public class AdFlagTask implements Runnable {
    public boolean getFlag() {
        return flag;
    }

    private boolean flag;

    @Override
    public void run() {
        flag = true;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }
}
