/*
 * Hosts three tab fragments in one container and switches tabs by showing one and hiding the
 * others, while swapping the tab button icons. It passes every touch to registered listeners,
 * opens a log detail fragment when the report fragment sends a modmodo URI, and hands report
 * results from KKCommWrapper to the report fragment. Back needs two presses within two seconds to
 * exit, except while doubleexit is false after a detail fragment opens, when back pops it instead.
 * instance holds the live screen from onCreate until onDestroy.
 */
package com.obrefen.navier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kk.fragment.FourFragment;
import com.kk.fragment.LogPresentFragmen;
import com.kk.fragment.TwoFragment;
import com.kk.fragment.UserReportFragment;
import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.obrefen.navier.ble.MyDevicesActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kk.com.kkcomm.IKKCommListener;
import kk.com.kkcomm.KKCommWrapper;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NMainActivity extends FragmentActivity implements View.OnClickListener,UserReportFragment.OnFragmentInteractionListener, IKKCommListener{

    private FragmentManager fm;
    private LinearLayout tab_1; //数据
    private LinearLayout tab_2; //相机
    private LinearLayout tab_4; //个人

    private Context mContext = null;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
     
    /**
     * Each listener gets every touch event before normal dispatch, in registration order.
     */
    private ArrayList<MyOntouchListener> touchListeners = new ArrayList<MyOntouchListener>();
    public  KKCommWrapper commuWrapper;
    
    /**
     * Cleared in onDestroy only when it still points at this screen, so a newer instance is not
     * cleared by an older one.
     */
    public  static  NMainActivity instance = null;
    /**
     * Static, so the first-press state is shared by all instances until the timer clears it.
     */
    private static Boolean isExit = false;//判断是否按了退出键，true:按了 false:没有按
    
    /**
     * True means back uses the two-press exit; false while a log detail fragment sits on the back
     * stack.
     */
    boolean doubleexit = true;

    /**
     * Implementations added with registerListener receive the screen's touch events through
     * dispatchTouchEvent.
     */
    public interface MyOntouchListener {
        public void onTouchEvent(MotionEvent event);
    }
    public interface MyTouchListener {
        /**
         * Touch消息传递接口
         * @param event
         */
    	public void onTouchEvent(MotionEvent event);
    
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmain);
        fm = getSupportFragmentManager();
        mContext = NMainActivity.this;
        instance = NMainActivity.this;
        initView();
        commuWrapper=KKCommWrapper.instance(this);
        
        // Tab 0 is shown first, and only when the fragment container is in the layout.
        if (this.findViewById(R.id.fl_content)!=null) {
            changeFragment(0);
        }
    }
    
    public void initView() {

        tab_1 = (LinearLayout) findViewById(R.id.tab_1);
        tab_2 = (LinearLayout) findViewById(R.id.tab_2);
        tab_4 = (LinearLayout) findViewById(R.id.tab_4);

        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        tab_4.setOnClickListener(this);

        // 实例化切换界面
        UserReportFragment tab01 = UserReportFragment.newInstance(null, null);
        TwoFragment tab02 = new TwoFragment();
        FourFragment tab04 = new FourFragment();

        mFragments.add(tab01);
        mFragments.add(tab02);
        mFragments.add(tab04);

        // 第一启动時設置tab01图片
        ((ImageButton) tab_1.findViewById(R.id.btn_1))
                .setImageResource(R.drawable.data_pressed);

        // Fragments are added last to first with tags fragment_0 to fragment_2, so fragment_0 ends
        // up on top. The tag index matches the tab index used by changeFragment. A recreated screen
        // has its tabs back from the saved state, so they are not added a second time.
        for(int i =mFragments.size()-1;i>=0;i--){
            if (getSupportFragmentManager().findFragmentByTag("fragment_" + i) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content,mFragments.get(i), "fragment_" + i).commit();
            }
        }
        // Runs the adds at once so changeFragment in onCreate finds the tabs in getFragments.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override    
    public void onClick(View v) {
        // Each case resets all three icons, marks its own, and switches: tab_1 to 0, tab_2 to 1,
        // tab_4 to 2.
        switch (v.getId()) {
            case R.id.tab_1:
                resetTabBtn();
                ((ImageButton) tab_1.findViewById(R.id.btn_1))
                        .setImageResource(R.drawable.data_pressed);
                changeFragment(0);
                break;
            case R.id.tab_2:
                resetTabBtn();
                ((ImageButton) tab_2.findViewById(R.id.btn_2))
                        .setImageResource(R.drawable.camera_pressed);
                changeFragment(1);
                break;
            case R.id.tab_4:
                resetTabBtn();
                ((ImageButton) tab_4.findViewById(R.id.btn_4))
                        .setImageResource(R.drawable.personal_pressed);
                changeFragment(2);
                break;
        }
    }
    protected void resetTabBtn() {
        ((ImageButton) tab_1.findViewById(R.id.btn_1))
                .setImageResource(R.drawable.data);
        ((ImageButton) tab_2.findViewById(R.id.btn_2))
        		.setImageResource(R.drawable.camera);
        ((ImageButton) tab_4.findViewById(R.id.btn_4))
                .setImageResource(R.drawable.personal);
    }

    /**
     * 把touch消息分发给已注册的监听器，用于Fragment的touch消息与Activity传递
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

        for (MyOntouchListener listener : touchListeners) {
            listener.onTouchEvent(event);
        }

		// The touch listeners cannot consume an event; the result comes only from the default
		// dispatch.
		return super.dispatchTouchEvent(event);
	}
	
	public void registerListener(MyOntouchListener listener){
        touchListeners.add(listener);
    }

    public void unRegisterListener(MyOntouchListener listener){
        touchListeners.remove(listener);
    }


	/**
     * 切换Fragment
     *
     * @param index 切换到哪个Fragment
     */
    private void changeFragment(int index) {

        // For index 1: fragment_1 is shown, fragment_0 and fragment_2 are hidden, and an open
        // LogStudy is removed, all in one transaction.
        List<Fragment>  fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if ((fragments!= null)&&(fragments.size())>0) {
            for (int i = 0; i< fragments.size(); i++) {
                Fragment f = fragments.get(i);
                if (f != null) {
                    String tag = f.getTag();
                    if (tag != null) {
                        // The target tab fragment is shown and the other fragment_ tabs are
                        // hidden. Any other tagged fragment, such as LogStudy or LogPos, is
                        // removed after one back stack pop, and back prompts to exit again.
                        // Untagged fragments are left alone.
                        if (tag.equals("fragment_" + index)) {//显示目标fragment
                            ft.show(f);
                        } else if (f.getTag().contains("fragment_") && !tag.equals("fragment_" + index)) {
                            ft.hide(f);
                        } else {
                            getSupportFragmentManager().popBackStack();
                            ft.remove(f);
                            doubleexit = true;
                        }
                    }
                }
            }
        }
        // One commit applies every show, hide and remove together.
        ft.commit();
        
    }

	public void changeTwoFragment() {
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field does not keep a finished screen alive.
        if (instance == this) {
            instance = null;
        }
    }
    
    /**
     * Returns the first visible fragment in the manager's order, or null when none is visible.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = NMainActivity.this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    private void exitBy2Click(){
    	//若是未按，将状态置为true,将提示Toast显示出来
    	if(!isExit){
    		isExit=true;
    		Toast.makeText(NMainActivity.this, "再按一次确认退出", Toast.LENGTH_SHORT).show();
    		//如果2秒钟内按了没有按退出按钮，将状态置为false
    		Timer tExit=new Timer();
    		tExit.schedule(new TimerTask(){
                @Override
    			public void run() {
    				// Runs on the Timer thread, not the UI thread, and ends that thread.
    				isExit=false;
    				tExit.cancel();
    			}
    		}, 2000);
    	}else{
    		finish();
            System.exit(0);
        }
    }

    @Override
    public void onFragmentInteraction(String uri, String param) {

    	String[] strs = uri.split("://");
    	// code holds the study count saved by onRequestFinished; zero means there is nothing to
    	// show, so no detail opens.
    	int code = Tools.getTagInt(mContext, "code");

    	if(code == 0) {
    		ToolToast.showShort("暂无数据");
    		return ;
    	}
    	
    	if(strs.length > 0 && strs[0].equals("modmodo")) {
    		try {
				JSONObject jo = new JSONObject(strs[1]);
				int ver = jo.getInt("v");
	    		int action = jo.getInt("a");
	    		if(ver == 1) {
	    			FragmentManager fm = getSupportFragmentManager();
	    	        FragmentTransaction ft = fm.beginTransaction();
	    	        Logger.info("code:" + code);


	    			doubleexit = false;//拦截单击退出键

					if(action == 1) {
	    				LogPresentFragmen lpf = LogPresentFragmen.newInstance("1", param);
	    		        ft.add(R.id.fl_content, lpf,"LogStudy");
	    			}else if(action == 2) {
	    				LogPresentFragmen lpf = LogPresentFragmen.newInstance("2", param);
	    				ft.add(R.id.fl_content, lpf,"LogPos");
	    			}
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// Adding to the back stack lets the next back press pop the detail fragment
					// instead of exiting.
					ft.addToBackStack(null);
					ft.commit();
					getSupportFragmentManager().executePendingTransactions();
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

	@Override
	public void onRequestFinished(Object tag, String resultJson) {
	    // Only results tagged report are handled, and only while the report tab fragment_0 exists.
	    if ((tag instanceof String)&&((String) tag).equals("report"))
	    {
	        UserReportFragment fragment = (UserReportFragment) getSupportFragmentManager().findFragmentByTag("fragment_0");
	        
	        if (fragment != null)
	        {
	            try {
					JSONObject jo = new JSONObject(resultJson);
					int err_code = jo.getInt("error_code");
	                // studyTimes is stored before error_code is checked, so it is saved even when
	                // the page is not refreshed; a missing content object throws and is caught.
	                Tools.setTagInt(mContext, "code", jo.getJSONObject("content").getInt("studyTimes"));
	                if(err_code == 0) {
	                    fragment.loadHtmlData(jo.getJSONObject("content").toString());
	                    Logger.info("服务器返回的json"+jo.getJSONObject("content").toString());
	                }
				} catch (Exception je) {
					je.printStackTrace();
				}
	            
	        }
	    }
	    
	}

    @Override
    public void onBackPressed() {
        // With doubleexit false the default handling pops the detail fragment, and the next back
        // press goes through the two-press exit again.
        if(doubleexit){
            exitBy2Click();//双击退出函数
        }else{
            super.onBackPressed();
            doubleexit = true;
        }
    }
    
    @Override
    public void onBackPressed(View view) {
    	// Same choice as onBackPressed(), for the overload that takes a View.
    	if(doubleexit){
            exitBy2Click();//双击退出函数
        }else{
            super.onBackPressed();
            doubleexit = true;
        }
    }
    
    public void goToMyDevicesActivity(View view) {
		// Opens the device list with a left slide and finishes this screen, so back from there
		// does not return here.
		Intent intent = new Intent(NMainActivity.this,MyDevicesActivity.class);
		startActivity(intent);
		//从左向右滑动的切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

}
