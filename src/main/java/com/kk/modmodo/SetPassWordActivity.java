package com.kk.modmodo;

/**
 * Only opened in this tree; its screen is not part of it. Back closes it.
 */
public class SetPassWordActivity extends BaseActivity {
}
