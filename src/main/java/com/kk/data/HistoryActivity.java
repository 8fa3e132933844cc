package com.kk.data;

import com.kk.modmodo.BaseActivity;

/**
 * Only opened in this tree; its screen is not part of it. Back closes it.
 */
public class HistoryActivity extends BaseActivity {
}
