package com.kk.chart;

import com.kk.modmodo.BaseActivity;

/**
 * Only opened in this tree; its screen is not part of it. Back closes it.
 */
public class OpenServerActivity extends BaseActivity {
}
