package com.kk.plan;

import com.kk.modmodo.BaseActivity;

/**
 * Only opened in this tree; its screen is not part of it. Back closes it.
 */
public class PlanDemoVideoActivity extends BaseActivity {
}
