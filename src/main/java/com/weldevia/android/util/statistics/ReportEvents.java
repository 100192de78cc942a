/*
 * Shared string names for report events, such as feedback clicks and page initialisations.
 */
package com.weldevia.android.util.statistics;

public interface ReportEvents {
    String INTER_WELDEVIA = "inter_weldevia";

    /**
     * 点击反馈按钮的次数
     */
    String FEEDBACK_CLICK = "feedback_click";

    /**
     * 界面初始化成功次数
     */
    String PAGE_INIT = "page_init";
}
