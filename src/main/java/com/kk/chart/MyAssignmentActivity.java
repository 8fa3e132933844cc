/*
 * Shows one of two fragments in fl_assignment. The two tab texts switch between them, and the back
 * arrow closes the screen. pages and tabs are parallel arrays, with index 0 for math and 1 for
 * English. showPage colours the chosen tab, shows its page and hides the other one. A fragment is
 * added the first time it is chosen and is only shown or hidden after that, so its view and state
 * stay in place across tab switches.
 */
package com.kk.chart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.kk.fragment.EnglishFragment;
import com.kk.fragment.MathematicsFragment;
import com.obrefen.navier.R;

/**
 * The homework lists by subject. Extra indexMyAssignment: 0 Chinese, 1 math, 2 English; there is
 * no Chinese page, so 0 opens math.
 */
public class MyAssignmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The order must match tabs, because one index selects both a page and its tab.
     */
    private Fragment[] pages = {new MathematicsFragment(), new EnglishFragment()};
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_assignment);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_math), (TextView) findViewById(R.id.tv_english)};
        findViewById(R.id.iv_left_goback).setOnClickListener(this);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        // Any extra other than 2 opens math, including a missing extra (default 0) and 1.
        showPage(getIntent().getIntExtra("indexMyAssignment", 0) == 2 ? 1 : 0);
    }

    private void showPage(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            // Every tab is recoloured on each call, so the previously chosen tab goes back to the
            // normal colour.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.toolbar : R.color.custom_black));
            if (i == index) {
                // Adding a fragment that is already added would throw, so a fragment added before
                // is only shown.
                if (pages[i].isAdded()) {
                    ft.show(pages[i]);
                } else {
                    ft.add(R.id.fl_assignment, pages[i]);
                }
            } else if (pages[i].isAdded()) {
                ft.hide(pages[i]);
            }
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_goback:
                finish();
                // Called after finish to set the closing animation: none for the screen
                // underneath, and push_right_out for this one.
                overridePendingTransition(0, R.anim.push_right_out);
                break;
            case R.id.tv_math:
                showPage(0);
                break;
            case R.id.tv_english:
                showPage(1);
                break;
        }
    }
}
