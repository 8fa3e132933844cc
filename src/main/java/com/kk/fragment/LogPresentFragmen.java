/*
 * Shows a report page in a WebView, built from the bundled asset log.html by filling in two
 * placeholders. newInstance puts two strings into the fragment arguments, and onCreate reads them
 * back: the first picks the log type and title, and the second is the report JSON. onCreateView
 * reads the asset and substitutes the log type and the escaped JSON, then posts the finished HTML
 * to the WebView. onDestroy asks an NMainActivity host to show its bar again.
 */
package com.kk.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.modmodo.NMainActivity;
import com.kk.utils.Logger;
import com.obrefen.navier.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogPresentFragmen extends Fragment {
    public final String TAG = "LogPresentFragmen";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Stays "{}" only when no arguments were set; onCreate otherwise overwrites it with the second
     * argument.
     */
    private String json_data="{}";
    private OnFragmentInteractionListener mListener;

    private TextView log;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Only the kk NMainActivity hides its bar for this fragment, so only it shows it again.
        if (getActivity() instanceof NMainActivity) {
            ((NMainActivity) getActivity()).barVisible();
        }
    }

    @Override
    public void registerForContextMenu(View view) {
        super.registerForContextMenu(view);
    }

    public LogPresentFragmen() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LogPresentFragmen.
     */
    public static LogPresentFragmen newInstance(String param1, String param2) {
        // Arguments are kept in a Bundle rather than fields because the framework restores them
        // when it recreates the fragment, and onCreate reads them back.
        LogPresentFragmen fragment = new LogPresentFragmen();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // The second argument is the JSON later inlined into the page through
            // escapeJsonForHtml.
            json_data=mParam2;
            Logger.info("json_data1:"+mParam2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =inflater.inflate(R.layout.fragment_log_present, container, false) ;
        final WebView wv=(WebView)v.findViewById(R.id.log_web) ;
        log=(TextView)v.findViewById(R.id.tv_log) ;

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(false);
        wv.getSettings().setBuiltInZoomControls(false);

        // The cache mode is set only on API 19 and newer; older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 8 * 1024 * 1024 gives an 8 MiB application cache, stored in the host activity's cache
        // directory.
        wv.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        wv.getSettings().setAppCachePath(getActivity().getCacheDir().getPath());
        wv.getSettings().setAppCacheEnabled(true);


        // Returning true consumes each long click, so the WebView's own long-press handling does
        // not run.
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        String contentStr=null;
        try {
            InputStream fis = getActivity().getAssets().open("log.html");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufR = new BufferedReader(isr);
            // The buffer holds as many chars as the file has bytes; only the chars read are kept.
            char[] content = new char[fis.available()];
            int length = bufR.read(content, 0, content.length);
            bufR.close();
             contentStr =new String(content, 0, length);
            Logger.info("json_data2:"+contentStr);
            // "1" fills the log-type placeholder with 0 and "2" fills it with 1, each with its own
            // title; any other value leaves the placeholder and the title unchanged.
            if(mParam1.equals("1")){
                contentStr=contentStr.replace("{MODMODO_APP_NEEDSHOW_LOGTYPE:{}}","0");
                log.setText("学习日志");
            }else if(mParam1.equals("2")){
                contentStr=contentStr.replace("{MODMODO_APP_NEEDSHOW_LOGTYPE:{}}","1");
                log.setText("坐姿日志");
            }
            contentStr=contentStr.replace("{MODMODO_SERVER_USERREPORT_DATA_JSON:{}}",escapeJsonForHtml(json_data));
        } catch (Exception e) {
            // If opening or reading the asset fails, contentStr stays null and null is what gets
            // loaded; a failure after reading keeps the text as far as it was substituted.
            e.printStackTrace();
        }
        final String finalContent = contentStr  ;
        Logger.info("json_data0:"+finalContent);
        // The load runs later on the UI thread through the WebView's message queue rather than
        // inside onCreateView.
        wv.post(new Runnable() {
            @Override
            public void run() {
                // The asset base URL lets relative links in the page resolve to other bundled
                // assets.
                wv.loadDataWithBaseURL("file:///android_asset/", finalContent, "text/html", "utf-8", "");
            }
        });


        return v  ;
    }

    private static String escapeJsonForHtml(String json) {
        if (json == null) {
            return null;
        }
        return json.replace("<", "\\u003c")
                .replace(">", "\\u003e")
                .replace("&", "\\u0026")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * Does nothing unless a listener was set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops the fragment from holding the detached host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
