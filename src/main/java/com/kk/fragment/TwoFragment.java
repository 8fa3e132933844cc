/*
 * Runs the homework-service tab. It inflates one cached layout and, on every resume, asks the
 * server for the student record, the service status, unread counts and today's marking summaries.
 * One main-thread Handler repaints the tab from the replies. The student-info reply chains into
 * the service-status request, so status handling can read the userStudent flag that was set just
 * before it. Taps open the feature screens, and the renew and open paths pass along daysLeft from
 * the last status reply. When Constants.PaySucceeFlag is set, a dialog can lead through photo
 * choice, camera or gallery, cropping, and saving a square head picture into one fixed file on
 * external storage.
 */
package com.kk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kk.bean.Friend;
import com.kk.bean.MyHomework;
import com.kk.camera.CameraActivity;
import com.kk.chart.ConversationActivity;
import com.kk.chart.GiftVoucherActivity;
import com.kk.chart.LearnReportActivity;
import com.kk.chart.MyAssignmentActivity;
import com.kk.chart.OpenServerActivity;
import com.kk.chart.RenewActivity;
import com.kk.chart.ShareActivity;
import com.kk.chart.SubWorkActivity;
import com.kk.chart.UpdateStudentInfoActivity;
import com.kk.chart.WrongTitleActivity;
import com.kk.data.HistoryActivity;
import com.kk.engine.HomeworkProtocolDoc;
import com.kk.engine.MyAsyncHttpClient;
import com.obrefen.navier.MyApplication;
import com.kk.modmodo.NMainActivity;
import com.kk.personal.PhotoChooseDialog;
import com.kk.plan.PlanDemoVideoActivity;
import com.kk.plan.WeChatActivity;
import com.kk.utils.Constants;
import com.kk.utils.GetImagePath;
import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.kk.utils.ToolUnit;
import com.kk.utils.Tools;
import com.kk.view.EditStudentInfoDialog;
import com.kk.view.HowUseDialog;
import com.kk.view.HowUseProblemDialog;
import com.kk.view.PaySucceedDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obrefen.navier.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云老师
 */
public class TwoFragment extends Fragment implements View.OnClickListener,
        HowUseDialog.OnButtonClickListener, HowUseProblemDialog.OnButtonClickListener {
    /**
     * Kept across view re-creation: onCreateView inflates it once and afterwards only detaches it
     * from its old parent, so views, listeners and the handler are built once per fragment
     * instance.
     */
    private View mView = null;
    private Context mContext = null;
    private Context activity;
    private RelativeLayout view_show;
    private LinearLayout ll_open_now, ll_my_assignment, ll_learn_report, ll_error_collect, ll_kk_gift;
    private LinearLayout ll_open_wait;
    private LinearLayout ll_kk_teacher,ll_wx_bind;
    private ImageView pieChart1, pieChart2, pieChart3;
    private ImageView work_title, work_play;
    private LinearLayout submit_work, vip_renew,ll_paying;
    private LinearLayout new_report, correct_ok;
    private TextView ch_check, ma_check, en_check, stu_data, vip_days;
    private TextView work_intro,work_intro1,tv_bind_wx;
    /**
     * Built once in initHandler and handed to every server request here and to
     * EditStudentInfoDialog.
     */
    private Handler uiHandler;
    private AsyncHttpClient client;
    /**
     * Read once from preferences in initData and sent with every request; onResume does not reload
     * it.
     */
    private int uid;
    private LinearLayout ch_click, math_click, eng_click;
    /**
     * Set true only by a 708 reply whose content.result is true. Nothing in this class sets it
     * back, so once true it stays true while the fragment lives. It decides whether ll_open_now
     * opens OpenServerActivity or goes the renew way.
     */
    private boolean free_experience;
    /**
     * Days of service left from the last 601 reply; it stays 0 until one arrives. It is shown as
     * the VIP countdown and handed to RenewActivity.
     */
    private int daysLeft;
    private ImageView goback;
    private TextView titleName;
    private LinearLayout server_open, server_close;
    /**
     * Step of the first-run guide overlay: 1 while the first image shows, 0 after the first tap.
     */
    private int show_flag = 1;
    private ImageView first_view, two_view;
    private RelativeLayout rl_right_image_view;
    private PhotoChooseDialog dialog;
    /**
     * Set only when the student info dialog is built from the payment dialog. A cropped picture
     * reaches the screen only while this is non-null.
     */
    private EditStudentInfoDialog editDialog;
    /**
     * Set by the 700 reply: true when content has no student object, false when it has one. Status
     * 2 of the 601 reply reads it, which works because the 700 handler sends the status request
     * only after setting it.
     */
    public boolean userStudent = false;
    /**
     * Request codes for startActivityForResult. onActivityResult tells gallery (0, or 4 on API 24
     * and up), camera (1) and crop (2) results apart by them, so they must stay distinct.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int SELECT_PIC_NOUGAT = 4;
    /**
     * This one file serves as camera output, crop output, and the JPEG written by
     * saveImageToGallery, which builds the same path from the same directory and file name.
     * Changing one without the other splits them.
     */
    private String studentfilepath = Environment.getExternalStorageDirectory()
            + "/kk_head/kk_student_ble.jpg";
    private ImageView tv_right_image;
    private List<Friend> userIdList;
    private String serviceId, expire, token;
    private String nickname;
    private String fileUrl;
    //支付成功之后的弹窗
    private PaySucceedDialog paySucceedDialog;
    private View vv_vip;
    private LinearLayout ll_camera_solve;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed on every call; listeners and callbacks read mContext when they run, so they
        // use the newest value.
        mContext = getActivity();
        // A cached view may still be attached to the container from last time. Detaching it first
        // lets the framework add it again instead of failing because the child already has a
        // parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            // Inflated without a parent, so the container's layout params are not applied to the
            // root here.
            mView = inflater.inflate(R.layout.fragment_two, null);
            // Order matters. initViewAndListener finds the views that the handler's cases and
            // initData use, and initData sets uid and client before onResume sends requests with
            // them.
            initViewAndListener();
            initHandler();
            initData();
        }
        return mView;
    }

    private void initViewAndListener() {
        pieChart1 = (ImageView) mView.findViewById(R.id.ch_pie_chart);
        pieChart2 = (ImageView) mView.findViewById(R.id.math_pie_chart);
        pieChart3 = (ImageView) mView.findViewById(R.id.en_pie_chart);
        view_show = (RelativeLayout) mView.findViewById(R.id.rl_view_show);
        ll_open_now = (LinearLayout) mView.findViewById(R.id.ll_open_now);
        ll_my_assignment = (LinearLayout) mView.findViewById(R.id.ll_my_assignment);
        ll_learn_report = (LinearLayout) mView.findViewById(R.id.ll_learn_report);
        // The title id is looked up through another package's R class rather than this app's R.
        titleName = (TextView) mView.findViewById(io.rong.imkit.R.id.tv_title);
        titleName.getPaint().setFakeBoldText(true);//加粗
        titleName.setText("云老师  作业辅导");
        goback = (ImageView) mView.findViewById(R.id.iv_left_goback);

        ll_kk_teacher = (LinearLayout) mView.findViewById(R.id.ll_kk_teacher);
        work_title = (ImageView) mView.findViewById(R.id.iv_work_title);
        work_play = (ImageView) mView.findViewById(R.id.iv_work_play);
        first_view = (ImageView) mView.findViewById(R.id.iv_first_view);
        two_view = (ImageView) mView.findViewById(R.id.iv_two_view);
        ll_paying = (LinearLayout) mView.findViewById(R.id.ll_paying);
        ch_check = (TextView) mView.findViewById(R.id.tv_ch_check);
        ma_check = (TextView) mView.findViewById(R.id.tv_math_check);
        en_check = (TextView) mView.findViewById(R.id.tv_en_check);
        tv_bind_wx = (TextView) mView.findViewById(R.id.tv_bind_wx);
        server_close = (LinearLayout) mView.findViewById(R.id.ll_server_colse);
        server_open = (LinearLayout) mView.findViewById(R.id.ll_server_open);
        submit_work = (LinearLayout) mView.findViewById(R.id.ll_submit_work);
        new_report = (LinearLayout) mView.findViewById(R.id.ll_new_report);
        correct_ok = (LinearLayout) mView.findViewById(R.id.ll_correct_ok);
        vip_renew = (LinearLayout) mView.findViewById(R.id.ll_vip_renew);
        ll_open_wait = (LinearLayout) mView.findViewById(R.id.ll_open_wait);
        ll_error_collect = (LinearLayout) mView.findViewById(R.id.ll_error_collect);
        ll_wx_bind = (LinearLayout) mView.findViewById(R.id.ll_wx_bind);
        ll_camera_solve = (LinearLayout) mView.findViewById(R.id.ll_camera_solve);

        vip_days = (TextView) mView.findViewById(R.id.tv_vip_days);
        work_intro = (TextView) mView.findViewById(R.id.tv_work_intro);
        setTextStyle(work_intro);
        work_intro1 = (TextView) mView.findViewById(R.id.tv_work_intro1);
        vv_vip = mView.findViewById(R.id.vv_vip);
        stu_data = (TextView) mView.findViewById(R.id.tv_stu_data);

        ch_click = (LinearLayout) mView.findViewById(R.id.ll_ch_click);
        math_click = (LinearLayout) mView.findViewById(R.id.ll_math_click);
        eng_click = (LinearLayout) mView.findViewById(R.id.ll_eng_click);
        ll_kk_gift = (LinearLayout) mView.findViewById(R.id.ll_kk_gift);
        ll_kk_gift.setOnClickListener(this);
        ll_wx_bind.setOnClickListener(this);

        ch_click.setOnClickListener(this);
        math_click.setOnClickListener(this);
        eng_click.setOnClickListener(this);
        ll_open_wait.setOnClickListener(this);
        ll_kk_teacher.setOnClickListener(this);
        submit_work.setOnClickListener(this);
        vip_renew.setOnClickListener(this);
        work_play.setOnClickListener(this);
        ll_camera_solve.setOnClickListener(this);
        ll_open_now.setOnClickListener(this);
        ll_my_assignment.setOnClickListener(this);
        ll_learn_report.setOnClickListener(this);
        view_show.setOnClickListener(this);
        goback.setOnClickListener(this);
        ll_error_collect.setOnClickListener(this);

        // The left toolbar button shows the share_gift drawable; despite the goback names, onClick
        // opens ShareActivity from it.
        goback.setBackgroundResource(R.drawable.share_gift);
        // 初始化 编辑
        rl_right_image_view = (RelativeLayout) mView
                .findViewById(R.id.rl_right_image_view);
        // Stays hidden until a status 0 reply shows it; a tap then opens
        // UpdateStudentInfoActivity.
        rl_right_image_view.setVisibility(View.GONE);
        rl_right_image_view.setOnClickListener(this);
        tv_right_image = (ImageView) mView.findViewById(R.id.tv_right_image);
        tv_right_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.students_edit_icon));

    }

    //文字加粗，粗体，不需要倾斜，需要改变颜色
    private void setTextStyle(TextView work_intro) {
        // The \n forces a line break at a fixed place in the intro text.
        String s = "云老师：1-9年级孩子云端作业管\n理系统，真正有效提高学习成绩。";
        // Both spans cover indices 0 up to 4 exclusive, which are the first four characters: the
        // three-character label and its full-width colon. EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge from taking the bold or the color.
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        // 设置加粗文字
        style.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 富文本字体的颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        work_intro.setText(style);

    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created during onCreateView on the main thread, so handleMessage runs there and may
        // touch views. Each case reads one JSON string from the message Bundle under a key tied to
        // its code.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String summaryOfTodayFull;
                String reportCount;
                String unreadOrderCountFull = null;
                switch (msg.what) {
                    // Shows the correct_ok badge when content.count is above 0 and hides it at 0
                    // or below. A nonzero errorCode leaves the badge as it was. A missing
                    // errorCode, content or count raises JSONException, which is only printed.
                    case 505:
                        unreadOrderCountFull = msg.getData().getString("unreadOrderCountFull");
                        try {
                            JSONObject obj = new JSONObject(unreadOrderCountFull);
                            if (obj.getInt("errorCode") == 0) {
                                JSONObject content = obj.getJSONObject("content");
                                int errorOrderCount = content.getInt("count");
                                if (errorOrderCount > 0) {
                                    correct_ok.setVisibility(View.VISIBLE);
                                } else {
                                    correct_ok.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // falls through
                    //今日作业批改（老）
                    case 506:
                        // Reached directly for 506 and also after 505. A 505 message without the
                        // summaryOfTodayFull key reads null here and skips the block, so the
                        // labels change only when that key is present.
                        summaryOfTodayFull = msg.getData().getString("summaryOfTodayFull");
                        if (summaryOfTodayFull != null) {
                            Gson gson = new Gson();
                            MyHomework bean = gson.fromJson(Tools.clearErrorCodeFromJson(summaryOfTodayFull), MyHomework.class);
                            List<MyHomework.Summaries> sum = bean.getContent().getSummaries();
                            // Summaries are read by position: 0 feeds the 语 (Chinese) label, 1 the
                            // 数 (math) label and 2 the 英 (English) label. The reply must therefore
                            // list at least three summaries in that order.
                            int wrongCh = sum.get(0).getCrossCount();
                            int rightCh = sum.get(0).getTickCount();
                            int wrongMath = sum.get(1).getCrossCount();
                            int rightMath = sum.get(1).getTickCount();
                            int wrongEnglish = sum.get(2).getCrossCount();
                            int rightEnglish = sum.get(2).getTickCount();
                            int pageCh = sum.get(0).getOrderCount();
                            int pageMath = sum.get(1).getOrderCount();
                            int pageEnglish = sum.get(2).getOrderCount();
                            // For each subject, no ticks and no crosses means nothing is marked
                            // yet. With orders the label reads waiting for marking; without orders
                            // it reads waiting for upload. Otherwise it shows the order count.
                            // Example: tick 0, cross 0, orders 2 gives "语 · 等待批改"; tick 3, cross
                            // 1, orders 2 gives "语 · 2份作业".
                            if (rightCh <= 0 && wrongCh <= 0) {
                                if (pageCh > 0) {
                                    ch_check.setText("语 · 等待批改");
                                } else {
                                    ch_check.setText("语 · 等待上传");
                                }
                            } else {
                                ch_check.setText("语 · " + pageCh + "份作业");
                            }
                            if (rightMath <= 0 && wrongMath <= 0) {
                                if (pageMath > 0) {
                                    ma_check.setText("数 · 等待批改");
                                } else {
                                    ma_check.setText("数 · 等待上传");
                                }
                            } else {
                                ma_check.setText("数 · " + pageMath + "份作业");
                            }
                            if (rightEnglish <= 0 && wrongEnglish <= 0) {
                                if (pageEnglish > 0) {
                                    en_check.setText("英 · 等待批改");
                                } else {
                                    en_check.setText("英 · 等待上传");
                                }
                            } else {
                                en_check.setText("英 · " + pageEnglish + "份作业");
                            }
                        }
                        // Ends both 505 and 506; the older summary never touches the grade images
                        // that 702 sets.
                        break;

                    // Service status reply. The opt getters make a missing errorCode count as 0,
                    // so it passes. daysLeft is stored before the switch, whatever the status.
                    case 601:
                        String userProductsFull = msg.getData().getString("userProductsFull");
                        try {
                            JSONObject obj = new JSONObject(userProductsFull);
                            if (obj.optInt("errorCode") == 0) {
                                // The status picks the panel: server_close for -1, 1 and 2, and
                                // server_open for 0. Any other value changes nothing but daysLeft.
                                int homeWorkStatus = obj.optJSONObject("content").optInt("status");
                                daysLeft = obj.optJSONObject("content").optInt("daysLeft");
                                switch (homeWorkStatus) {
                                    // Status -1 shows the intro panel with the demo video button
                                    // and resets the title.
                                    case -1:
                                        work_title.setVisibility(View.VISIBLE);
                                        work_play.setVisibility(View.VISIBLE);
                                        ll_paying.setVisibility(View.GONE);
                                        server_close.setVisibility(View.VISIBLE);
                                        server_open.setVisibility(View.GONE);
                                        titleName.setText("云老师  作业辅导");
                                        break;
                                    // Status 0 is the running service. The title becomes 今日作业, the
                                    // edit button and day count appear, and the paying panel
                                    // replaces the intro.
                                    case 0:
                                        titleName.setText("今日作业");
                                        rl_right_image_view.setVisibility(View.VISIBLE);//编辑
                                        vip_days.setText("剩余 " + daysLeft + "天");
                                        server_close.setVisibility(View.GONE);
                                        server_open.setVisibility(View.VISIBLE);
                                        work_title.setVisibility(View.GONE);
                                        work_play.setVisibility(View.GONE);
                                        ll_paying.setVisibility(View.VISIBLE);
                                        // view_flag in preferences stays 0 until the guide
                                        // overlay's second tap stores 1. While it is 0, the first
                                        // guide image shows, the overlay takes taps, and each
                                        // entry below stops taking them. The rl_view_show branch
                                        // of onClick turns the same thirteen entries back on.
                                        int view_flag = Tools.getTagInt(mContext, "view_flag", 0);
                                        if (view_flag == 0) {
                                            view_show.setClickable(true);
                                            first_view.setVisibility(View.VISIBLE);
                                            ll_kk_teacher.setClickable(false);
                                            ch_click.setClickable(false);
                                            math_click.setClickable(false);
                                            eng_click.setClickable(false);
                                            submit_work.setClickable(false);
                                            vip_renew.setClickable(false);
                                            ll_wx_bind.setClickable(false);
                                            ll_camera_solve.setClickable(false);
                                            ll_open_now.setClickable(false);
                                            ll_my_assignment.setClickable(false);
                                            ll_learn_report.setClickable(false);
                                            ll_error_collect.setClickable(false);
                                            ll_kk_gift.setClickable(false);
                                        } else {
                                            view_show.setClickable(false);
                                        }
                                        break;
                                    // Status 1 shows the intro panel with renew and its divider
                                    // hidden and a notice that the service is disabled (您的服务已被禁用).
                                    // The title is left as it was.
                                    case 1:
                                        work_title.setVisibility(View.VISIBLE);
                                        work_play.setVisibility(View.VISIBLE);
                                        ll_paying.setVisibility(View.GONE);
                                        server_close.setVisibility(View.VISIBLE);
                                        server_open.setVisibility(View.GONE);
                                        vip_renew.setVisibility(View.GONE);
                                        vv_vip.setVisibility(View.GONE);
                                        work_intro1.setVisibility(View.VISIBLE);
                                        work_intro1.setText("您的服务已被禁用");
                                        break;
                                    // Status 2 means opening is under way. The open button gives
                                    // way to ll_open_wait, shown grey and not clickable with
                                    // 服务开通中...; when userStudent is true, it instead becomes a
                                    // blue, clickable prompt to fill in student data.
                                    case 2:
                                        titleName.setText("云老师  作业辅导");
                                        work_title.setVisibility(View.VISIBLE);
                                        work_play.setVisibility(View.VISIBLE);
                                        ll_paying.setVisibility(View.GONE);
                                        server_close.setVisibility(View.VISIBLE);
                                        server_open.setVisibility(View.GONE);
                                        work_intro1.setVisibility(View.VISIBLE);
                                        work_intro1.setText("助教将尽快与您取得联系");
                                        ll_open_now.setVisibility(View.GONE);
                                        ll_open_wait.setVisibility(View.VISIBLE);
                                        // Restores the styled intro text, which the userStudent
                                        // branch below may have replaced on an earlier reply.
                                        setTextStyle(work_intro);
                                        stu_data.setText("服务开通中...");
                                        stu_data.setTextColor(getResources().getColor(R.color._999999));
                                        // 0x00FFFFFF has alpha 0, so the background is fully
                                        // transparent.
                                        ll_open_wait.setBackgroundColor(0x00FFFFFF);
                                        ll_open_wait.setClickable(false);
                                        // 判断是否完善了学生信息
                                        if (userStudent) {
                                            ll_open_wait.setClickable(true);
                                            work_intro.setText("为了给您的孩子更好地分配老师，请\n如实完善学生资料哦~");
                                            work_intro1.setVisibility(View.GONE);
                                            stu_data.setText("补充资料");
                                            stu_data.setTextColor(getResources().getColor(R.color.toolbar));
                                            ll_open_wait.setBackgroundResource(R.drawable.corner_blue1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Shows a grade image per subject from content.summaries[i].lastOrder.score,
                    // using positions 0, 1 and 2 as in 506. A subject without lastOrder keeps its
                    // current image.
                    case 702:
                        //get summary of today full (new)
                        String summaryOfTodayFullNew = msg.getData().getString("summaryOfTodayFullNew");
                        if (summaryOfTodayFullNew != null) {
                            try {
                                JSONObject obj = new JSONObject(summaryOfTodayFullNew);
                                // Each summary is turned back into a string and parsed again as
                                // its own JSONObject.
                                String chNum = obj.optJSONObject("content").optJSONArray("summaries").get(0).toString();
                                String mathNum = obj.optJSONObject("content").optJSONArray("summaries").get(1).toString();
                                String enNum = obj.optJSONObject("content").optJSONArray("summaries").get(2).toString();
                                JSONObject objChu = new JSONObject(chNum);
                                JSONObject objMath = new JSONObject(mathNum);
                                JSONObject objEng = new JSONObject(enNum);
                                String score = null;
                                if (objChu.optJSONObject("lastOrder") != null) {
                                    score = objChu.optJSONObject("lastOrder").optString("score");
                                    // Only an exact "A" or "B" matches; any other score, a missing
                                    // one included, shows the c image.
                                    if (score.equals("A")) {
                                        pieChart1.setImageResource(R.drawable.ch_a);
                                    } else if (score.equals("B")) {
                                        pieChart1.setImageResource(R.drawable.ch_b);
                                    } else {
                                        pieChart1.setImageResource(R.drawable.ch_c);
                                    }
                                }
                                if (objMath.optJSONObject("lastOrder") != null) {
                                    score = objMath.optJSONObject("lastOrder").optString("score");
                                    if (score.equals("A")) {
                                        pieChart2.setImageResource(R.drawable.math_a);
                                    } else if (score.equals("B")) {
                                        pieChart2.setImageResource(R.drawable.math_b);
                                    } else {
                                        pieChart2.setImageResource(R.drawable.math_c);
                                    }
                                }
                                if (objEng.optJSONObject("lastOrder") != null) {
                                    score = objEng.optJSONObject("lastOrder").optString("score");
                                    if (score.equals("A")) {
                                        pieChart3.setImageResource(R.drawable.eng_a);
                                    } else if (score.equals("B")) {
                                        pieChart3.setImageResource(R.drawable.eng_b);
                                    } else {
                                        pieChart3.setImageResource(R.drawable.eng_c);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;

                    // Shows the new_report badge when content.count is above 0 and hides it
                    // otherwise. It uses getInt, so a missing errorCode or count raises
                    // JSONException and leaves the badge unchanged.
                    case 605:
                        reportCount = msg.getData().getString("reportCountFull");
                        Logger.info("0.0  " + reportCount);
                        try {
                            JSONObject obj = new JSONObject(reportCount);
                            if (obj.getInt("errorCode") == 0) {
                                JSONObject content = obj.getJSONObject("content");
                                int unreadReportCount = content.getInt("count");
                                if (unreadReportCount > 0) {
                                    new_report.setVisibility(View.VISIBLE);
                                } else {
                                    new_report.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Reads the key error_code, not errorCode as the other replies do, with
                    // optInt, so a missing key counts as 0. content.result true sets
                    // free_experience; false leaves it as it was.
                    case 708:
                        String freeStatus = msg.getData().getString("freeStatus");
                        try {
                            JSONObject obj = new JSONObject(freeStatus.toString());
                            if (obj.optInt("error_code") == 0) {
                                JSONObject content = obj.optJSONObject("content");
                                if (content.optBoolean("result")) {
                                    free_experience = true;
                                }
                                // This break leaves the outer switch, so the log line below runs
                                // only when error_code is nonzero or parsing failed.
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.info("freeStatus:  " + freeStatus);
                        break;
                    // Student record reply. On errorCode 0 it stores the student's grade in
                    // Constants.GRADE_ID (0 if absent) and then requests the service status, whose
                    // 601 reply reads userStudent. A nonzero errorCode or a parse failure ends the
                    // chain, and no status request is sent.
                    case 700:
                        String userStudentGet = msg.getData().getString("StudentInfo");
                        try {
                            JSONObject obj = new JSONObject(userStudentGet);
                            if (obj.optInt("errorCode") == 0) {
                                JSONObject student = obj.optJSONObject("content").optJSONObject("student");
                                if (student != null) {
                                    userStudent = false;
                                    int grade = obj.optJSONObject("content").optJSONObject("student").optInt("grade");
                                    Constants.GRADE_ID = grade;
                                } else userStudent = true;
                                HomeworkProtocolDoc.userProductsFull(MyAsyncHttpClient.getClient(), uid, uiHandler);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Re-runs the student-info request with the fragment's own client, which leads
                    // through 700 to a fresh status reply. The same handler is handed to
                    // EditStudentInfoDialog, which gives that dialog a way to post this code.
                    case 123:
                        HomeworkProtocolDoc.getStudentInfo(client, uid, uiHandler);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initData() {
        // startPhotoZoom later uses it to resolve Uris to file paths.
        activity = mContext;
        // This client serves the student-info, unread-count and summary requests. The free-status
        // request, the status request and the bind check use MyAsyncHttpClient's clients instead.
        client = new AsyncHttpClient();
        uid = Tools.getTagInt(mContext, "Uid");
        // The guide overlay ignores taps until a status 0 reply with view_flag 0 turns them on.
        view_show.setClickable(false);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each view registered in initViewAndListener has a case here.
        switch (v.getId()) {
            case R.id.rl_view_show:
                // Two taps finish the guide. The first tap swaps in the second image. The second
                // tap stores view_flag = 1, so the guide never shows again, and it re-enables
                // every entry that status 0 disabled, with the overlay's taps off.
                if (show_flag == 1) {
                    first_view.setVisibility(View.GONE);
                    two_view.setVisibility(View.VISIBLE);
                    show_flag = 0;
                } else {
                    Tools.setTagInt(mContext, "view_flag", 1);
                    two_view.setVisibility(View.GONE);
                    view_show.setClickable(false);
                    ll_kk_teacher.setClickable(true);
                    submit_work.setClickable(true);
                    ch_click.setClickable(true);
                    math_click.setClickable(true);
                    eng_click.setClickable(true);
                    vip_renew.setClickable(true);
                    ll_camera_solve.setClickable(true);
                    ll_open_now.setClickable(true);
                    ll_my_assignment.setClickable(true);
                    ll_wx_bind.setClickable(true);
                    ll_learn_report.setClickable(true);
                    ll_error_collect.setClickable(true);
                    ll_kk_gift.setClickable(true);
                }

                break;
            // Plays a fixed demo video address in PlanDemoVideoActivity.
            case R.id.iv_work_play:
                Intent intentP = new Intent(mContext, PlanDemoVideoActivity.class);
                intentP.putExtra("videoUrl", "https://media.example/wxapp/adVideo.mp4");
                startActivity(intentP);
                break;
            // The subject tiles pass indexMyAssignment 0, 1 or 2, matching the summary positions;
            // ll_my_assignment passes 0 as well.
            case R.id.ll_ch_click:
                startMyAssignment(0);
                break;
            case R.id.ll_math_click:
                startMyAssignment(1);
                break;
            case R.id.ll_eng_click:
                startMyAssignment(2);
                break;
            case R.id.ll_open_now:
                // Without a positive 708 reply the button goes the renew way, which first checks
                // the network.
                if (free_experience) {
                    Intent intent = new Intent(getActivity(), OpenServerActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    GoRenew();
                }
                break;
            case R.id.ll_open_wait:
                //手动点开关闭屏的按钮，一样的展示效果，若只是服务开通中文案，按钮置灰。若是需要完善资料中文案，为了更好的用户体验，按钮不置灰。
                Constants.PaySucceeFlag = true;
                showPalyDialog();
                break;
            case R.id.ll_submit_work:
                Intent subWork = new Intent(getActivity(), SubWorkActivity.class);
                startActivity(subWork);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_my_assignment:
                startMyAssignment(0);
                break;
            case R.id.ll_learn_report:
                Intent intentLearnReport = new Intent(getActivity(), LearnReportActivity.class);
                startActivity(intentLearnReport);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_error_collect:
                Intent wrongTitleAssignment = new Intent(getActivity(), WrongTitleActivity.class);
                startActivity(wrongTitleAssignment);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_kk_teacher:
                Intent intentLearnTeacher = new Intent(getActivity(), ConversationActivity.class);
                startActivity(intentLearnTeacher);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_kk_gift:
                Intent intentGift = new Intent(getActivity(), GiftVoucherActivity.class);
                startActivity(intentGift);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_vip_renew:
                if (MyApplication.isNetworkReady()) {
                    GoRenew();
                } else {
                    ToolToast.showShort(mContext, "请开启网络");
                }
                break;
            case R.id.ll_wx_bind:
                Intent intentBind = new Intent(getActivity(), WeChatActivity.class);
                intentBind.putExtra("bindWxFlag", true);
                startActivity(intentBind);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_camera_solve:
                Intent intentH = new Intent(getActivity(), HistoryActivity.class);
                startActivity(intentH);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // This button opens ShareActivity, whatever its id suggests.
            case R.id.iv_left_goback:
                Intent intentShare = new Intent(getActivity(), ShareActivity.class);
                startActivity(intentShare);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_right_image_view:
                Intent updateIntent = new Intent(getActivity(), UpdateStudentInfoActivity.class);
                startActivity(updateIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }

    }

    /**
     * Opens RenewActivity with the latest daysLeft when the network is ready; otherwise it shows a
     * toast asking to turn the network on (请开启网络).
     */
    private void GoRenew() {
        if (MyApplication.isNetworkReady()) {
            Intent intentR = new Intent(getActivity(), RenewActivity.class);
            intentR.putExtra("daysLeft", daysLeft);
            startActivity(intentR);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            ToolToast.showShort(mContext, "请开启网络");
        }
    }


    /**
     * Asks the server whether this uid has bound its account and sets tv_bind_wx to 已绑定 (bound) or
     * 去绑定 (go bind). onResume calls it every time.
     */
    private void testbindUserWx() {
        String url = Constants.URL_USER_BUNDLE_WECHAT;
        RequestParams params = new RequestParams();
        params.put("uid", uid + "");
        MyAsyncHttpClient.getClient().get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Decodes the body with the platform's default charset, which is UTF-8 on Android.
                String content = new String(responseBody);
                Logger.info("查看是否用户已经绑定微信：  " + content);
                JSONObject obj;
                try {
                    obj = new JSONObject(content);
                    JSONObject json = obj.optJSONObject("content");
                    // The label changes only on errorCode 0. Any other code, a parse error or a
                    // failed request leaves its previous text.
                    if (obj.optInt("errorCode") == 0) {
                        if (json.optBoolean("result")) {
                            tv_bind_wx.setText("已绑定");
                        } else {
                            tv_bind_wx.setText("去绑定");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }

        });
    }

    /**
     * Shared by the three subject tiles and ll_my_assignment; the index travels as the
     * indexMyAssignment extra.
     */
    private void startMyAssignment(int indexMyAssignment) {
        Intent intentMyAssignment = new Intent(getActivity(), MyAssignmentActivity.class);
        intentMyAssignment.putExtra("indexMyAssignment", indexMyAssignment);
        startActivity(intentMyAssignment);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-requests all server data, so the tab reflects changes made on the
        // screens it opened. The cases do not depend on each other, except that the 700 reply
        // sends the request that the 601 case answers.
        HomeworkProtocolDoc.getStudentInfo(client, uid, uiHandler);
        HomeworkProtocolDoc.getUnreadOrderCountFull(client, uid, uiHandler);//未读订单
        HomeworkProtocolDoc.getUnreadReportCountFull(client, uid, uiHandler);//未读报告
        HomeworkProtocolDoc.getSummaryOfTodayFull(client, uid, uiHandler);//今日作业批改(老)
        HomeworkProtocolDoc.getSummaryOfTodayFullNew(client, uid, uiHandler);//今日作业批改（新）
        HomeworkProtocolDoc.getFreeStatus(MyAsyncHttpClient.getInstance(), uid,
                uiHandler);//体验期
        // Shows the payment dialog if Constants.PaySucceeFlag was set while the fragment was away.
        showPalyDialog();
        testbindUserWx();
    }

    //支付成功之后的弹窗
    private void showPalyDialog() {
        // The static flag is a one-shot switch. Clearing it before building the dialog means a
        // later resume shows nothing until something sets it again.
        if (Constants.PaySucceeFlag) {
            Constants.PaySucceeFlag = false;
            paySucceedDialog = new PaySucceedDialog(mContext);
            // Neither back nor an outside tap closes it; in this class only the yes callback
            // dismisses it.
            paySucceedDialog.setCanceledOnTouchOutside(false);
            paySucceedDialog.setCancelable(false);
            paySucceedDialog.setOnPaySucceedClickListener(new PaySucceedDialog.onPaySucceedClickListener() {
                @Override
                public void yes(boolean isStudentFlag) {
                    paySucceedDialog.dismiss();
                    if (isStudentFlag) {
                        //完善资料
                        Intent studentIntent = new Intent(mContext, UpdateStudentInfoActivity.class);
                        startActivity(studentIntent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        // Integer division gives the dialog a fifth of the screen width and a
                        // tenth of the height; a 1080 by 1920 screen yields 216 and 192.
                        // getContext() is cast to Activity, so the fragment must be attached.
                        int minMoveX = ToolUnit.getScreenWidth(
                                (Activity) TwoFragment.this.getContext()) / 5;
                        int minMoveY = ToolUnit.getScreenHeight(
                                (Activity) TwoFragment.this.getContext()) / 10;
                        editDialog = new EditStudentInfoDialog(mContext,
                                minMoveX, minMoveY, uiHandler, false);
                        editDialog.setOnButtonClickListener(new EditStudentInfoDialog.OnButtonClickListener() {
                            @Override
                            public void take() {
                                // Creates the kk_head directory before anything is written there,
                                // because the camera and the crop write straight to
                                // studentfilepath.
                                new File(studentfilepath).getParentFile().mkdirs();
                                dialog = new PhotoChooseDialog(mContext);
                                dialog.show();
                                dialog.setOnButtonClickListener(new PhotoChooseDialog.OnButtonClickListener() {
                                    @Override
                                    public void camera() {
                                        // Start the system camera application and let it write the
                                        // picture to the fixed file on the SD card.
                                        Intent intentFromCapture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Determine the presence of the SD card
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {
                                            File file = new File(studentfilepath);
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                Uri contentUri = FileProvider.getUriForFile(MyApplication.gainContext(),
                                                        "com.obrefen.navier.provider", file);
                                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                            } else {
                                                intentFromCapture.putExtra(
                                                        MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));// Save the picture in the target Uri corresponding location
                                            }
                                        }
                                        // The intent starts whether or not storage is mounted;
                                        // without storage it carries no EXTRA_OUTPUT.
                                        startActivityForResult(intentFromCapture,
                                                CAMERA_REQUEST_CODE);
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void gallery() {
                                        // Start the system's photo gallery applications
                                        Intent intentFromGallery = new Intent(
                                                "android.intent.action.GET_CONTENT");
                                        intentFromGallery.setType("image/*"); // Select the picture type
                                        intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);

                                        File file = new File(studentfilepath);
                                        // On API 24 and up, the pick returns under
                                        // SELECT_PIC_NOUGAT, which maps the picked Uri through a
                                        // file path. Older versions use IMAGE_REQUEST_CODE and
                                        // crop the returned Uri directly.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                            Uri uriForFile = FileProvider.getUriForFile(MyApplication.gainContext(),
                                                    "com.obrefen.navier.provider", file);
                                            intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                                            intentFromGallery.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            intentFromGallery.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivityForResult(intentFromGallery, SELECT_PIC_NOUGAT);
                                        } else {
                                            startActivityForResult(intentFromGallery,
                                                    IMAGE_REQUEST_CODE);
                                        }
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void cancel() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        editDialog.setCancelable(false);
                        editDialog.setCanceledOnTouchOutside(false);
                        editDialog.show();
                    }
                }
            });
            paySucceedDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void use() {
        // Stores camera_dialog = 1 in preferences before opening CameraActivity. It is reached
        // through the HowUseDialog listener this fragment implements.
        Tools.setTagInt(mContext, "camera_dialog", 1);
        Intent mIntent = new Intent(getActivity(), CameraActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void use_pro() {
    }

    //剪切
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is correct.
        if (resultCode != Activity.RESULT_CANCELED) {
            // Any result other than RESULT_CANCELED is handled. The pick and camera branches feed
            // the crop step, and the crop branch reads the cropped picture back.
            switch (requestCode) {
                // Gallery pick before API 24: crops the returned Uri. A null Intent does nothing.
                case IMAGE_REQUEST_CODE:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                // The camera wrote to studentfilepath, so the result Intent is ignored and the
                // file is cropped through the same kind of Uri the capture used.
                case CAMERA_REQUEST_CODE:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File tempFile = new File(studentfilepath);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            // Get file Uri
                            Uri uri = FileProvider.getUriForFile(MyApplication.gainContext(),
                                    "com.obrefen.navier.provider", tempFile);
                            Logger.error("拍照： " + uri.toString());
                            startPhotoZoom(uri);
                        } else {
                            startPhotoZoom(Uri.fromFile(tempFile));
                        }
                    } else {
                        Toast.makeText(MyApplication.gainContext().getApplicationContext(),
                                "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    Bitmap bitmap;
                    // Reads the crop output back from studentfilepath through a FileProvider Uri
                    // on every version. decodeStream gives null for data it cannot decode, and
                    // getImageToView skips a null bitmap.
                    File tempFile = new File(studentfilepath);
                    Uri outputUri = FileProvider.getUriForFile(MyApplication.gainContext(),
                            "com.obrefen.navier.provider", tempFile);
                    try {
                        bitmap = BitmapFactory.decodeStream(MyApplication.gainContext().getContentResolver().openInputStream(outputUri));
                        getImageToView(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case SELECT_PIC_NOUGAT:
                    Uri uri = data.getData();

                    // GetImagePath turns the picked content Uri into a file path, which is wrapped
                    // in this app's FileProvider Uri so the crop app can be granted access.
                    File imgFile = new File(GetImagePath.getPath(MyApplication.gainContext(), uri));
                    Uri dataUri = FileProvider.getUriForFile(MyApplication.gainContext(),
                            "com.obrefen.navier.provider", imgFile);
                    startPhotoZoom(dataUri);

                    break;
                default:
                    break;
            }
        }
        // The superclass gets every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs both a decoded bitmap and a live editDialog. It rewrites the head file from the
     * bitmap, then calls editDialog.setBitmap(), which takes no argument.
     */
    private void getImageToView(Bitmap data) {
        if (data != null && editDialog != null) {
            saveImageToGallery(mContext, data);
            editDialog.setBitmap();
        }
    }

    // Save the picture in a temporary folder
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // Targets kk_head/kk_student_ble.jpg under external storage, the same file as
        // studentfilepath, and replaces whatever is there.
        File appDir = new File(Environment.getExternalStorageDirectory(), "kk_head");
        if (!appDir.exists()) {
            // mkdir creates only kk_head itself, directly below the external storage root.
            appDir.mkdir();
        }
        String fileName = "kk_student_ble.jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes JPEG at quality 100, the highest setting. An error opening or writing the
            // file is printed, and the method returns without saving.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Start the zoom
    public void startPhotoZoom(Uri uri) {
        // A null Uri only logs an error; no crop starts and nothing comes back to
        // onActivityResult.
        if (uri == null) {
            Logger.error("error", "The uri is not exist.");
        } else {
            // Asks for an app that answers the com.android.camera.action.CROP action; its result
            // returns under RESULT_REQUEST_CODE.
            Intent intent = new Intent("com.android.camera.action.CROP");
            // From API 24 the source Uri is passed as given, with read and write grants. The
            // output is still a file Uri for studentfilepath.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Uri outPutUri = Uri.fromFile(new File(studentfilepath));
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                Uri outPutUri = Uri.fromFile(new File(studentfilepath));
                // On API 19 to 23 the source is resolved to a file path with GetImagePath and
                // passed as a file Uri; before 19 the Uri is passed as given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String url = GetImagePath.getPath(activity, uri);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
                } else {
                    intent.setDataAndType(uri, "image/*");
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
            }
            // Square crop: aspectX and aspectY of 1 fix a 1:1 frame, and outputX and outputY scale
            // it to 340 by 340 pixels.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 340);
            intent.putExtra("outputY", 340);
            intent.putExtra("noFaceDetection", false);
            // return-data true also asks for the bitmap in the result Intent, yet the
            // RESULT_REQUEST_CODE branch reads the file at studentfilepath.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, RESULT_REQUEST_CODE);
        }
    }

}
