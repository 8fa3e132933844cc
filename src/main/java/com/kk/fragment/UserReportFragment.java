/*
 * The report shows only once two things are ready: the asset page has finished loading
 * (pageLoaded) and JSON has arrived through loadHtmlData. showReport is called from both sides and
 * does its work only when both hold, so the order does not matter. onActivityCreated asks for the
 * first report through the host's commuWrapper. A later loadHtmlData replaces the report that is
 * shown.
 */
package com.kk.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.modmodo.NMainActivity;
import com.kk.utils.Tools;
import com.obrefen.navier.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import kk.com.kkcomm.KKCommWrapper;

/**
 * The report tab: assets/report.html in a WebView, filled through its loadData(json). Its
 * modmodo:// links go to the host with the report JSON.
 */
public class UserReportFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Time of the request made in onActivityCreated, in yyyy-MM-dd HH:mm:ss form.
     */
    public String selectLampsDate;
    private OnFragmentInteractionListener mListener;
    private WebView wv;
    /**
     * Becomes true in onPageFinished. Until then the page's loadData may not exist yet, so
     * showReport waits.
     */
    private boolean pageLoaded = false;
    private String reportJson;

    public static UserReportFragment newInstance(String param1, String param2) {
        UserReportFragment fragment = new UserReportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_report, container, false);
        wv = (WebView) v.findViewById(R.id.report_web);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("modmodo://")) {
                    if (mListener != null) {
                        mListener.onFragmentInteraction(Uri.decode(url), reportJson);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                // Covers the case where the JSON arrived before the page had finished loading.
                showReport();
            }
        });
        wv.loadUrl("file:///android_asset/report.html");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first report; the host asks for the next ones when it arrives.
        Activity host = getActivity();
        // The host has to be one of the two NMainActivity classes; any other host fails the cast
        // with a ClassCastException.
        KKCommWrapper commuWrapper = host instanceof NMainActivity ? ((NMainActivity) host).commuWrapper
                : ((com.obrefen.navier.NMainActivity) host).commuWrapper;
        selectLampsDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Sends the stored Uid and user_lamp_id tags along with the time that was just formatted.
        commuWrapper.getUserReport("report", Tools.getTagInt(host, "Uid"), Tools.getTagInt(host, "user_lamp_id"), selectLampsDate);
    }

    public void loadHtmlData(String json) {
        // Kept even before the page is ready, so that onPageFinished can show it later.
        reportJson = json;
        showReport();
    }

    private void showReport() {
        if (pageLoaded && reportJson != null) {
            // JSONObject.quote turns the JSON into a JavaScript string literal, so loadData
            // receives it as text; for example, {"a":1} becomes loadData("{\"a\":1}").
            // evaluateJavascript needs API level 19 or later.
            wv.evaluateJavascript("loadData(" + JSONObject.quote(reportJson) + ")", null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional: if the host does not implement the interface, link taps reach
        // no one.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that link taps after detaching do not reach the old activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri, String param);

        void onBackPressed(View v);
    }
}
