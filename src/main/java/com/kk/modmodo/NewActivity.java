/*
 * Shows a pager of five full-screen intro images and leads on to login or the main screen. The
 * adapter inflates one item layout per page, sets its image from imgs by position and removes the
 * view when the pager drops it. The page listener shows the start button on the last page and
 * hides it elsewhere, and onResume applies the same rule so the first page starts with the button
 * hidden. The start button reads a stored "type" tag to choose the next screen and then finishes
 * this activity.
 */
package com.kk.modmodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kk.utils.Logger;
import com.kk.utils.Tools;
import com.obrefen.navier.R;

/**
 * 引导界面
 */
public class NewActivity extends Activity {

    /**
     * Set in onCreate and read by the adapter whenever it inflates a page.
     */
    private Context mContext;
    private ViewPager mViewPager;
    private Button btn_start;

    /**
     * Both sizes are only read into these fields and logged.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;


    /**
     * Array order is page order; its length is the page count, and the last index decides when the
     * start button appears.
     */
    private int[] imgs = {R.drawable.intro_1,R.drawable.intro_2,
            R.drawable.intro_3,R.drawable.intro_5,R.drawable.intro_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before setContentView so the window draws under a translucent status bar from the
        // first layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_new);
        mContext = NewActivity.this;

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        Logger.info(screenWidth+"    "+screenHeight);

        mViewPager = (ViewPager) findViewById(R.id.vp_new);
        mViewPager.setAdapter(mPagerAdapter);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing "type" tag reads as 0, so only a stored 1 goes to the main screen and
                // anything else goes to login. Both branches finish, so Back cannot return to the
                // intro.
                if(Tools.getTagInt(mContext, "type", 0)!=1) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }else {
                    Intent intent = new Intent(mContext, NMainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
            }
        });

        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // With five images, page 4 shows the button and pages 0 to 3 hide it.
                if (pos == imgs.length - 1) {

                    btn_start.setVisibility(View.VISIBLE);
                } else {

                    btn_start.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Built as a field initializer, so it exists before onCreate passes it to the pager.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        private RelativeLayout.LayoutParams tvRightLayoutParams;

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches a key to its view.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        private LayoutInflater mInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again for every page rather than once.
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Not attached here, so the addView below adds the page to the pager exactly once.
            View view = mInflater.inflate(R.layout.cell_splash_item, container, false);
            ImageView iv_splash = (ImageView) view.findViewById(R.id.iv_splash);
            iv_splash.setImageResource(imgs[position]);
            container.addView(view);
            return view;
        }
    };

    /**
     * Runs after onCreate, so this sets the button's first state before any page is selected.
     */
    @Override
    protected void onResume() {
        // Every resume shows the button only when the pager is on the last page.
        btn_start.setVisibility(mViewPager.getCurrentItem() == imgs.length - 1 ? View.VISIBLE : View.GONE);
        super.onResume();
    }
}
