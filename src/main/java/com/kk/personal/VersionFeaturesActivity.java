/*
 * Shows a web page about the version's features when the network is ready. Without a network it
 * reveals a refresh panel, and tapping that panel runs onCreate again to retry. The back arrow and
 * the system back key both open NMainActivity with a slide animation and then finish this
 * activity.
 */
package com.kk.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrefen.navier.MyApplication;
import com.kk.modmodo.NMainActivity;
import com.kk.utils.Tag;
import com.obrefen.navier.R;

public class VersionFeaturesActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    public WebView wView;
    private ImageView mBackProblem;

    private RelativeLayout rl_refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_version_features);

        wView = (WebView) findViewById(R.id.wv_features);
        mBackProblem = ((ImageView) findViewById(R.id.iv_back_problem));
        mBackProblem.setOnClickListener(this);

        if (MyApplication.isNetworkReady()) {
            // The page address is Tag.HOST followed by a fixed path.
            wView.loadUrl(Tag.HOST + "/modmodo_intro/character_k8.html");

            WebSettings ws = wView.getSettings();
            // Wide viewport mode makes the WebView respect the page's viewport meta tag.
            ws.setUseWideViewPort(true);
            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);

            wView.setWebViewClient(new WebViewClient() {
                //此方法避免了弹出系统浏览器
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //使用自身的webview进行网页加载
                    view.loadUrl(url);
                    return true;
                }

            });
        } else {
            // The refresh panel is looked up and shown only in the offline branch.
            rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh_version);
            rl_refresh.setVisibility(View.VISIBLE);
            rl_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling onCreate(null) runs the whole setup again: it sets a fresh layout
                    // and repeats the network check. If the device is still offline, a new refresh
                    // panel appears.
                    VersionFeaturesActivity.this.onCreate(null);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.iv_back_problem:
                backMain();
                break;
        }
    }

    private void backMain() {
        Intent intent = new Intent(mContext, NMainActivity.class);
        startActivity(intent);
        // The slide-from-right animation is set after startActivity and before finish so that it
        // applies to this transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    /**
     * The system back key does not simply close this screen; it opens the main activity, just as
     * the back arrow does.
     */
    @Override
    public void onBackPressed() {
        backMain();
    }
}
