/*
 * Does not override onCreateView, so the base Fragment gives it no view.
 */
package com.kk.fragment;

import android.support.v4.app.Fragment;

public class ThreeFragment extends Fragment {
}
