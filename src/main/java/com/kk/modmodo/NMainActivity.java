/*
 * Main tabbed screen. It registers itself as the only entry in the application's activity list,
 * adds two tab fragments, and sends HTTP requests whose replies come back to uiHandler as messages
 * keyed by number. If reply 700 shows no student, a chain of dialogs leads through camera or
 * gallery, crop and saving a head image. If a student exists, popup tasks (503) and the grade
 * alert (411, then 412) are requested instead. Report replies from KKCommWrapper fill
 * UserReportFragment and a local database, and doubleexit with isExit decides whether Back pops a
 * detail fragment or exits after two presses.
 */
package com.kk.modmodo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.kk.utils.Person;
import com.kk.bean.PopWindowTaks;
import com.kk.bean.Task;
import com.kk.utils.DBHelper;
import com.kk.engine.HomeworkProtocolDoc;
import com.kk.engine.MyAsyncHttpClient;
import com.kk.engine.SpecialSolumn;
import com.kk.engine.WndPopProtocolDoc;
import com.kk.fragment.FourFragment;
import com.kk.fragment.LogPresentFragmen;
import com.kk.fragment.ThreeFragment;
import com.kk.fragment.TwoFragment;
import com.kk.fragment.UserReportFragment;
import com.kk.personal.PhotoChooseDialog;
import com.kk.personal.SubMasterDialog;
import com.kk.personal.UpGradeDialog;
import com.kk.personal.UpGradeDoneDialog;
import com.kk.personal.UpGradeSureDialog;
import com.kk.utils.Constants;
import com.kk.utils.GetImagePath;
import com.kk.utils.Logger;
import com.kk.utils.SysEnv;
import com.kk.utils.ToolToast;
import com.kk.utils.ToolUnit;
import com.kk.utils.Tools;
import com.kk.view.EditStudentInfoDialog;
import com.kk.view.TemplateAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.obrefen.navier.R;
import com.obrefen.navier.ble.MyDevicesActivity;
import com.obrefen.navier.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kk.com.kkcomm.IKKCommListener;
import kk.com.kkcomm.KKCommWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click target for the tab bar, the listener for KKCommWrapper replies, and the
 * listener UserReportFragment calls when it asks for a detail page.
 */
public class NMainActivity extends FragmentActivity implements View.OnClickListener, IKKCommListener, UserReportFragment.OnFragmentInteractionListener {

    /**
     * Set in onCreate so other code can reach the live activity statically; it keeps pointing at
     * this activity after it finishes.
     */
    public static NMainActivity instance = null;
    private Context mContext = null;
    private LinearLayout tab_1, tab_2, tab_3, tab_4;
    /**
     * Created once in onCreate; its replies arrive in onRequestFinished, and a "report" reply can
     * issue one more request through it.
     */
    public KKCommWrapper commuWrapper;
    private FragmentManager fm;
    /**
     * The list position doubles as the tab index: initView tags each fragment "fragment_" plus its
     * position, and changeFragment looks fragments up by that tag.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Cleared after the first successful "report" reply, so the follow-up request for the current
     * time is sent only once.
     */
    private boolean isFirstReport = true;
    /**
     * Request codes that onActivityResult switches on; each marks one step of the head photo flow
     * (capture, pick, crop, pick on API 24+).
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int SELECT_PIC_NOUGAT = 4;
    /**
     * Queue of popup tasks from reply 503; showPopWindow removes the head each time it shows one.
     */
    private List<PopWindowTaks.Content.Tasks> tasks;
    /**
     * Number of tasks still queued after the last one was taken off.
     */
    private int tasksCount = 0;
    /**
     * Single file the camera writes to, the crop step writes to, and the crop result is read back
     * from, so all three steps must agree on this path.
     */
    private String headfilepath = Environment.getExternalStorageDirectory() + "/kk_head/kk_head_ble.jpg";
    private EditStudentInfoDialog edit;
    private PhotoChooseDialog dialog;
    private Handler handler;
    private Handler uiHandler;
    private TemplateAlertDialog templateDialog;
    /**
     * Only checked when the result code is 0, in the else branch of onActivityResult.
     */
    private int GPS_REQUEST_CODE = 10;
    private boolean studentStatus;
    /**
     * Grade, child id and student name come from reply 700 and are read later by the 411 and 412
     * branches.
     */
    private int grade;
    private int childId;
    private int userId;
    private String studentName;
    /**
     * Grade the user picked in UpGradeDialog; kept so reply 412 can compare it with the current
     * grade.
     */
    private int selectPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order below matters: initView must add and execute the fragment transactions before
        // changeFragment(0) searches for them by tag, and initHandler must run before the requests
        // that pass uiHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmain);
        // Empties the shared activity list so that, once this activity is added, exitBy2Click
        // finishes only activities registered from here on.
        if (MyApplication.getInstance().listActivity.size() > 0) {
            MyApplication.getInstance().listActivity.remove(0);
            MyApplication.getInstance().listActivity.clear();
        }
        // The bottom bar is hidden while a detail fragment is open and shown again by barVisible
        // or the back path.
        bottom_1 = findViewById(R.id.bottom_1);
        //存储homeactivity
        MyApplication.getInstance().listActivity.add(this);
        fm = getSupportFragmentManager();
        mContext = this;
        instance = this;

        //获取usrid
        userId = Tools.getTagInt(mContext, "Uid");
        // Wires the tab clicks and commits both tab fragments synchronously.
        initView();

        commuWrapper = KKCommWrapper.instance(this);

        // Runs only when the layout has the fragment container; it shows fragment_0 and hides the
        // other tab.
        if ((findViewById(R.id.fl_content) != null)) {
            changeFragment(0);
        }

        //友盟的集成
        MobclickAgent.setDebugMode(true);
        // Automatic activity tracking is off; onResume and onPause report this screen to
        // MobclickAgent by hand instead.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);

        //推送
        AsyncHttpClient client = new AsyncHttpClient();
        String channelId = Tools.getTagString(mContext, "channelId");
        String appId = Tools.getTagString(mContext, "appId");
        // Must come before the two requests below, which get uiHandler as their reply target.
        initHandler();
        // Sends the push channel and app ids stored in preferences for this user.
        HomeworkProtocolDoc.updateChannelIdFull(client, userId, channelId, appId, uiHandler);
        // Its reply arrives as message 700 and decides between the add-child dialogs and the
        // popup/grade requests.
        HomeworkProtocolDoc.getStudentInfo(client, userId, uiHandler);

        //获取sharepermission
        initSharePermission();
        //适配高版本权限

        checkPermissions();
        // Location status decides whether gpsGet first sends the user to location settings or
        // checks for an update right away.
        boolean gps = SysEnv.isGpsEnable(mContext);
        gpsGet(gps);
    }

    @Override
    public Resources getResources() {//还原字体大小
        // Every resource lookup passes through here, so text always uses the default font scale
        // whatever the system setting.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // For example a system font scale of 1.3 makes this true; the configuration is replaced
        // with defaults, so fontScale becomes 1 and text keeps its designed size.
        if (config.fontScale != 1)//非默认值
        {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Every server reply in this activity lands here on the main thread; msg.what picks the
        // request and the JSON body is read from the bundle under a per-request key.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 503:

                        // Gson maps the reply into PopWindowTaks; only errorCode 0 replaces the
                        // queue and shows its first task.
                        String unpoppedTasks = msg.getData().getString("unpoppedTasks");
                        Gson g = new Gson();
                        PopWindowTaks popWindowTasks = g.fromJson(unpoppedTasks, PopWindowTaks.class);
                        if (popWindowTasks.getErrorCode() == 0) {
                            tasks = popWindowTasks.getContent().getTasks();
                            showPopWindow();
                        }

                        break;

                    case 504:
                        // Reply to setUserTaskPoped; it is read but nothing else is done with it.
                        String taskPoped = msg.getData().getString("taskPoped");
                        break;
                    case 700:
                        String userStudentGet = msg.getData().getString("StudentInfo");
                        try {
                            // Reply to getStudentInfo. An errorCode other than 0 does nothing, and
                            // a JSON parse failure is only logged.
                            JSONObject json = new JSONObject(userStudentGet);
                            if (json.optInt("errorCode") == 0) {
                                //没有添加孩子
                                if (json.optJSONObject("content").optJSONObject("student") == null) {
                                    //开启添加小孩对话框
                                    SubMasterDialog subMasterDialog = new SubMasterDialog(mContext);
                                    subMasterDialog.show();
                                    //点击立马添加
                                    subMasterDialog.setClickListener(new SubMasterDialog.ClickListener() {
                                        @Override
                                        public void goWrite() {
                                            subMasterDialog.dismiss();
                                            // The dialog gets fifths and tenths of the screen,
                                            // e.g. 1080 by 1920 pixels gives minMoveX 216 and
                                            // minMoveY 192.
                                            int minMoveX = ToolUnit.getScreenWidth((Activity) NMainActivity.this.mContext) / 5;
                                            int minMoveY = ToolUnit.getScreenHeight((Activity) NMainActivity.this.mContext) / 10;
                                            edit = new EditStudentInfoDialog((NMainActivity.this.mContext), minMoveX, minMoveY, uiHandler, true);
                                            edit.setOnButtonClickListener(new EditStudentInfoDialog.OnButtonClickListener() {
                                                @Override
                                                public void take() {
                                                    // Creates the kk_head folder first so the camera and
                                                    // crop steps have a directory to write into.
                                                    new File(headfilepath).getParentFile().mkdirs();
                                                    dialog = new PhotoChooseDialog((NMainActivity.this.mContext));
                                                    dialog.show();
                                                    dialog.setOnButtonClickListener(new PhotoChooseDialog.OnButtonClickListener() {
                                                        @Override
                                                        public void camera() {
                                                            // Sets no output location when storage is not
                                                            // mounted, but still starts the camera; the result
                                                            // handler shows a toast in that case.
                                                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                            if (Environment.getExternalStorageState().equals(
                                                                    Environment.MEDIA_MOUNTED)) {
                                                                File file = new File(headfilepath);
                                                                // From API 24 a plain file URI cannot be handed to
                                                                // another app, so a FileProvider content URI with
                                                                // read and write grants is used instead.
                                                                if (Build.VERSION.SDK_INT > 23) {
                                                                    intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                    intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                                    Uri contentUri = FileProvider.getUriForFile(MyApplication.gainContext(), "com.obrefen.navier.provider", file);
                                                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                                                } else {
                                                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                                                            Uri.fromFile(file));
                                                                }
                                                            }
                                                            startActivityForResult(intentFromCapture,
                                                                    CAMERA_REQUEST_CODE);
                                                            dialog.cancel();
                                                        }

                                                        @Override
                                                        public void gallery() {
                                                            Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                                                            intentFromGallery.setType("image/*"); // 设置文件类型
                                                            intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
                                                            File file = new File(headfilepath);
                                                            // On API 24 and later the pick comes back under
                                                            // SELECT_PIC_NOUGAT and is turned into a file path
                                                            // before cropping; older versions crop the picked
                                                            // URI directly.
                                                            if (Build.VERSION.SDK_INT > 23) {
                                                                Uri uriForFile = FileProvider.getUriForFile(MyApplication.gainContext(), "com.obrefen.navier.provider", file);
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
                                            // The edit dialog cannot be dismissed by Back or an
                                            // outside touch, so the user has to finish or use its
                                            // own buttons.
                                            edit.setCancelable(false);
                                            edit.setCanceledOnTouchOutside(false);
                                            edit.show();
                                        }
                                    });

                                } else {
                                    // Popup tasks and the grade alert are fetched only once a
                                    // student exists. Their replies arrive as 503 and 411.
                                    studentStatus = true;
                                    // Both requests are sent only once a student exists; their
                                    // replies come back as 503 and 411.
                                    WndPopProtocolDoc.getUserUnpoppedTasks(MyAsyncHttpClient.getInstance(), userId, uiHandler);
                                    SpecialSolumn.getGradeAlert(MyAsyncHttpClient.getInstance(), userId, uiHandler);
                                    // optInt gives 0 when grade is absent, and that value later
                                    // keeps the grade dialog from showing.
                                    grade = json.optJSONObject("content").optJSONObject("student").optInt("grade");
                                    studentName = json.optJSONObject("content").optJSONObject("student").optString("lastName");
                                    childId = json.optJSONObject("content").optJSONObject("student").optInt("id");
                                    Logger.info("grade: " + grade + "studentName: " + studentName + "childId: " + childId);
                                    // Copied into a global so code outside this activity can use
                                    // the child's grade.
                                    Constants.GRADE_ID = grade;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 411:
                        // Reply to getGradeAlert; the server's "result" flag says whether the
                        // grade prompt may show.
                        String getGradeAlert = msg.getData().getString("getGradeAlert");
                        try {
                            JSONObject json = new JSONObject(getGradeAlert);
                            if (json.optInt("errorCode") == 0) {
                                //true的话  可以弹窗
                                boolean result = json.optJSONObject("content").optBoolean("result");
                                // Grades outside 1 to 8 suppress the prompt whatever the server
                                // says, e.g. grade 0 from a missing field or grade 9.
                                if (grade < 1 || grade > 8) {
                                    result = false;
                                }
                                if (result) {
                                    Logger.info("可以弹窗");
                                    UpGradeDialog dialog = new UpGradeDialog(mContext, grade, studentName);
                                    dialog.show();
                                    dialog.setOnAlertClickListener(new UpGradeDialog.OnAlertClickListener() {
                                        @Override
                                        public void alertSubmit(int pos) {
                                            // Stored before the request so the 412 branch can tell
                                            // whether the grade changed.
                                            selectPos = pos;
                                            SpecialSolumn.putChildGrade(MyAsyncHttpClient.getClient(), userId, childId, pos, uiHandler);
                                        }
                                    });

                                }
                            } else {
                                Logger.info("弹窗获取失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 412:
                        // Reply to putChildGrade, carrying exp, timesLeft and daysLeft for the
                        // result dialog.
                        String putChildGrade = msg.getData().getString("putChildGrade");
                        try {
                            JSONObject json = new JSONObject(putChildGrade);
                            if (json.optInt("errorCode") == 0) {
                                String exp = json.optJSONObject("content").optString("exp");
                                int timesLeft = json.optJSONObject("content").optInt("timesLeft");
                                int daysLeft = json.optJSONObject("content").optInt("daysLeft");
                                Logger.info("exp: " + exp + "timeLeft: " + timesLeft + "dayLeft: " + daysLeft);
                                // Same grade picked (e.g. 3 and 3) shows only the confirmation; a
                                // different one (3 to 4) first shows UpGradeDoneDialog with both
                                // grades, and its button then opens the confirmation.
                                if (selectPos == grade) {
                                    UpGradeSureDialog dialog = new UpGradeSureDialog(mContext);
                                    dialog.show();
                                } else {
                                    UpGradeDoneDialog doneDialog = new UpGradeDoneDialog(mContext, grade, selectPos, exp, daysLeft, timesLeft);
                                    doneDialog.show();
                                    doneDialog.setOnAlertClickListener(new UpGradeDoneDialog.OnAlertClickListener() {
                                        @Override
                                        public void alertSubmit() {
                                            UpGradeSureDialog dialog = new UpGradeSureDialog(mContext);
                                            dialog.show();
                                        }
                                    });
                                }
                            } else {
                                ToolToast.showShort("提交失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 999:
                        // Posted by each popup button so the next queued task appears once the
                        // current dialog is gone.
                        showPopWindow();
                        break;
                }
            }
        };

    }

    /**
     * Shows one task per call: takes the head of the queue, removes it and opens a non-cancelable
     * dialog for it. Each button posts 999, which calls this again, until the queue is empty and
     * the call does nothing.
     */
    private void showPopWindow() {
        if (tasks != null) {
            if (tasks.size() > 0) {
                final PopWindowTaks.Content.Tasks task = tasks.get(0);
                tasks.remove(0);
                tasksCount = tasks.size();
                templateDialog = new TemplateAlertDialog(mContext, task);
                templateDialog.setCanceledOnTouchOutside(false);
                templateDialog.setCancelable(false);
                templateDialog.setOnTemplateAlertClickListener(new TemplateAlertDialog.OnTemplateAlertClickListener() {

                    @Override
                    public void templateCancel(Task.Btn1 btn1) {
                        templateDialog.dismiss();
                        templateDialog = null;
                        // Posting 999 rather than calling showPopWindow directly lets the next
                        // dialog open after this callback returns.
                        uiHandler.sendEmptyMessage(999);
                        // A funcJson that is null, empty or "{}" means the button only closes the
                        // dialog; anything else is passed to TemplateAlertWebActivity.
                        if (btn1.getFuncJson() != null && !btn1.getFuncJson().equals("") && !btn1.getFuncJson().equals("{}")) {
                            Intent intentP = new Intent(mContext,TemplateAlertWebActivity.class);
                            intentP.putExtra("funcJson",btn1.getFuncJson());
                            startActivity(intentP);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }

                    @Override
                    public void templateSubmit(Task.Btn2 btn2) {
                        templateDialog.dismiss();
                        templateDialog = null;
                        uiHandler.sendEmptyMessage(999);
                        if (btn2.getFuncJson() != null && !btn2.getFuncJson().equals("") && !btn2.getFuncJson().equals("{}")) {
                            Intent intentP = new Intent(mContext,TemplateAlertWebActivity.class);
                            intentP.putExtra("funcJson",btn2.getFuncJson());
                            startActivity(intentP);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }

                    @Override
                    public void templateBtnOne(Task.Btn1 btn1) {
                        templateDialog.dismiss();
                        templateDialog = null;
                        uiHandler.sendEmptyMessage(999);
                        if (btn1.getFuncJson() != null && !btn1.getFuncJson().equals("") && !btn1.getFuncJson().equals("{}")) {
                            Intent intentP = new Intent(mContext,TemplateAlertWebActivity.class);
                            intentP.putExtra("funcJson",btn1.getFuncJson());
                            startActivity(intentP);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
                templateDialog.show();
                // The task is reported as shown only when the dialog is actually showing; the
                // server's reply arrives as 504.
                if (templateDialog != null && templateDialog.isShowing()) {
                    WndPopProtocolDoc.setUserTaskPoped(MyAsyncHttpClient.getInstance(), userId, task.getId(), uiHandler);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果判断
        if (resultCode != 0) {//不为取消
            switch (requestCode) {
                // Before API 24 the gallery URI goes straight to cropping; a null intent means
                // nothing was picked.
                case IMAGE_REQUEST_CODE: //图库为null的时候就不进行裁剪
                    if(data!=null){
                        startPhotoZoom(data.getData());//获取图库里的图像地址
                    }
                    break;
                case CAMERA_REQUEST_CODE: // 当选择拍照时调用

                    // 确认外部存储卡存在
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // 默认存储路径指向外部存储卡
                        File tempFile = new File(headfilepath);

                        // The camera has already written to headfilepath, so the crop input is
                        // that same file, wrapped as a content URI on API 24 and later.
                        if (Build.VERSION.SDK_INT > 23) {
                            Uri uri = FileProvider.getUriForFile(MyApplication.gainContext(), "com.obrefen.navier.provider", tempFile);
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
                // The cropped image is read back from headfilepath through the FileProvider. If
                // decoding gives null, getImageToView does nothing.
                case RESULT_REQUEST_CODE: { // 调用系统裁剪直接显示在ImageView中
                    File tempFile = new File(headfilepath);
                    Uri inputUri = FileProvider.getUriForFile(MyApplication.gainContext(), "com.obrefen.navier.provider", tempFile);
                    try {
                        //转换成bitmap
                        Bitmap bitmap = BitmapFactory.decodeStream(MyApplication.gainContext().getContentResolver().openInputStream(inputUri));
                        getImageToView(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case SELECT_PIC_NOUGAT: {
                    // Converts the picked URI to a file path and wraps it again as a FileProvider
                    // URI that the crop app is granted access to.
                    File imgFile = new File(GetImagePath.getPath(MyApplication.gainContext(), data.getData()));
                    Uri dataUri = FileProvider.getUriForFile(MyApplication.gainContext(), "com.obrefen.navier.provider", imgFile);
                    startPhotoZoom(dataUri);
                    break;
                }
            }
        } else if (requestCode == GPS_REQUEST_CODE) {
            //从定位设置页返回
            Logger.info("定位服务已经打开");
            // Runs whenever the settings screen returns, whether or not location was actually
            // turned on.
            updateApp();
        }
        // Passed on for every request code so fragments still get their own results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getImageToView(Bitmap bitmap) {
        // Needs the edit dialog from the add-child flow; the image is saved to disk and the dialog
        // is then told to reload it.
        if (bitmap != null && edit != null) {
            saveImageToGallery(mContext, bitmap);
            edit.setBitmap();
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG to kk_head/kk_student_ble.jpg on external storage,
     * replacing any earlier file. Failures are only logged.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {

        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "kk_head");

        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = "kk_student_ble.jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the crop screen for the given image and asks for a 340 by 340 square written to
     * headfilepath. The result returns as RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Logger.error("error", "The uri is not exist.");
        } else {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // On API 24 and later the input is a content URI and needs grant flags. Output stays a
            // file URI to headfilepath, which the result step reads back through the FileProvider.
            if (Build.VERSION.SDK_INT > 23) {
                Uri outPutUri = Uri.fromFile(new File(headfilepath));
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                Uri outPutUri = Uri.fromFile(new File(headfilepath));
                // On API 19 to 23 a content URI is turned into a real path first, so the crop app
                // gets a file URI.
                if (Build.VERSION.SDK_INT >= 19){
                    String url = GetImagePath.getPath(this, uri);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
                }else{
                    intent.setDataAndType(uri, "image/*");
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
            }
            // aspectX and aspectY of 1 lock a square crop, and outputX/outputY scale the result to
            // 340 pixels.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY",1);
            intent.putExtra("outputX", 340);
            intent.putExtra("outputY", 340);
            intent.putExtra("noFaceDetection", false);
            // Also asks for the bitmap in the result extras, though the result handler reads the
            // file instead.
            intent.putExtra("return-data", true);

            startActivityForResult(intent, RESULT_REQUEST_CODE);
        }
    }

    /**
     * Wires the tab clicks and adds the tab fragments; mFragments holds the report fragment at
     * index 0 and FourFragment at index 1, matching the indexes onClick passes to changeFragment.
     */
    public void initView() {
        tab_1 = (LinearLayout) findViewById(R.id.tab_1);
        tab_2 = (LinearLayout) findViewById(R.id.tab_2);
        tab_3 = (LinearLayout) findViewById(R.id.tab_3);
        tab_4 = (LinearLayout) findViewById(R.id.tab_4);
        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        tab_3.setOnClickListener(this);
        tab_4.setOnClickListener(this);

        UserReportFragment tab01 = UserReportFragment.newInstance(null, null);
        TwoFragment tab02 = new TwoFragment();
        ThreeFragment tab03 = new ThreeFragment();
        FourFragment tab04 = new FourFragment();
        mFragments.add(tab01);
        mFragments.add(tab04);

        ((ImageView) tab_1.findViewById(R.id.btn_1)).setImageResource(R.drawable.data_pressed);

        // Adding in reverse order puts fragment_0 on top. Each tag uses the list position, e.g.
        // FourFragment gets "fragment_1".
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, mFragments.get(i), "fragment_" + i)
                    .commit();
        }
        // Runs the commits at once, so getFragments in changeFragment can already see both
        // fragments during onCreate.
        getSupportFragmentManager().executePendingTransactions();
    }

    private View bottom_1;


    
    /**
     * Undoes the GONE that onFragmentInteraction sets when a detail page opens.
     */
    public void barVisible(){
    	bottom_1.setVisibility(View.VISIBLE);
    }
    
    
    @Override
    public void onClick(View v) {
        // Only tab_1 and tab_4 are handled; other views with this listener fall through without
        // effect.
        switch (v.getId()) {
            case R.id.tab_1:
                resetTabBtn();
                ((ImageView) tab_1.findViewById(R.id.btn_1)).setImageResource(R.drawable.data_pressed);
                changeFragment(0);
                break;

            case R.id.tab_4:
                resetTabBtn();
                ((ImageView) tab_4.findViewById(R.id.btn_4)).setImageResource(R.drawable.personal_pressed);
                changeFragment(1);
                break;
        }
    }

    /**
     * Sets all four tab icons back to their normal image so that only the tab highlighted
     * afterwards looks pressed.
     */
    protected void resetTabBtn() {
        ((ImageView) tab_1.findViewById(R.id.btn_1)).setImageResource(R.drawable.data);
        ((ImageView) tab_2.findViewById(R.id.btn_2)).setImageResource(R.drawable.camera);
        ((ImageView) tab_3.findViewById(R.id.btn_3)).setImageResource(R.drawable.column);
        ((ImageView) tab_4.findViewById(R.id.btn_4)).setImageResource(R.drawable.personal);
    }


    public void changeTwoFragment() {
    }

    /**
     * Listeners stay here until unRegisterListener removes them.
     */
    private ArrayList<MyOntouchListener> touchListeners = new ArrayList<MyOntouchListener>();

    public interface MyOntouchListener {
        public void onTouchEvent(MotionEvent ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each touch before normal dispatch and cannot consume it,
        // because the super call always follows.
        for (MyOntouchListener listener : touchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    public void registerListener(MyOntouchListener listener) {
        touchListeners.add(listener);
    }

    public void unRegisterListener(MyOntouchListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * Finds fragments by tag: the matching "fragment_" tag is shown and other tab tags are hidden.
     * Any other tagged fragment, such as LogStudy or LogPos, is removed and a back stack entry is
     * popped.
     */
    private void changeFragment(int index) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment f = fragments.get(i);
                if (f != null) {
                    String tag = f.getTag();
                    if (tag != null) {

                        // For example index 1 shows fragment_1, hides fragment_0 and removes an
                        // open LogPos page.
                        if (tag.equals("fragment_" + index)) {
                            //当前显示的界面
                            ft.show(f);
                        } else if (f.getTag().contains("fragment_") && !tag.equals("fragment_" + index)) {

                            //除去显示界面外所有的界面隐藏
                            ft.hide(f);
                        } else {
                            getSupportFragmentManager().popBackStack();
                            //移除二级页面所有的Fragments
                            ft.remove(f);
                        }


                    }
                }
            }
        }
        // One commit applies all show, hide and remove steps together.
        ft.commit();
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
        Logger.info("resume");

    }

    @Override
    public void onBackPressed() {
        // True means a tab page is visible, so Back starts the two-press exit. False means a
        // detail fragment is on the back stack; it is popped and the flag goes back to true.
        if (doubleexit) {
            exitBy2Click();
        } else {
            super.onBackPressed();
            doubleexit = true;
        }

    }

    public void goToMyDevicesActivity(View view) {
        Intent intent = new Intent(this, MyDevicesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Set to false by onFragmentInteraction when a detail fragment is pushed, and back to true
     * once Back has popped it.
     */
    boolean doubleexit = true;

    /**
     * Static, so the two-second window is shared by every instance of this activity.
     */
    private static Boolean isExit = false;


    /**
     * A first press sets isExit and a timer clears it after 2000 ms; a second press inside that
     * window finishes every listed activity and ends the process. For example presses at 0 and 1.5
     * s exit, while presses at 0 and 2.5 s only show the toast twice.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次确认退出", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            //遍历集合结束要关闭的Activity
            if (MyApplication.getInstance().listActivity.size() > 0) {
                for (int i = 0; i < MyApplication.getInstance().listActivity.size(); i++) {

                    MyApplication.getInstance().listActivity.get(i).finish();

                }
            }
            System.gc();
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onFragmentInteraction(String uri, String param) {
        Logger.info("uri:" + uri);
        String[] strs = uri.split("://");
        // The study count stored by onRequestFinished; 0 means there is no data, so no detail page
        // opens.
        int code = Tools.getTagInt(mContext, "code");
            if (code != 0) {
            if (strs.length > 0 && strs[0].equals("modmodo")) {
                try {
                    JSONObject jo = new JSONObject(strs[1]);
                    int ver = jo.getInt("v");
                    int action = jo.getInt("a");
                    if (ver == 1) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();


                        Logger.info("code:" + code);

                        //用于标识是第一界面还是第二界面  如果是一那么返回会退出  二 就不会  用于返回的判断doubleexit
                        doubleexit = false;
                        // Action 1 opens the study log (tag LogStudy) and action 2 the position
                        // log (tag LogPos); other actions still commit an empty transaction onto
                        // the back stack.
                        if (action == 1) {
                            LogPresentFragmen lpf = LogPresentFragmen.newInstance("1", param);
                            bottom_1.setVisibility(View.GONE);
                            ft.add(R.id.fl_content, lpf, "LogStudy");

                        } else if (action == 2) {
                            LogPresentFragmen lpf = LogPresentFragmen.newInstance("2", param);
                            bottom_1.setVisibility(View.GONE);
                            ft.add(R.id.fl_content, lpf, "LogPos");

                        }
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Back can remove the detail page through the back stack, and
                        // changeFragment removes it when a tab is tapped.
                        ft.addToBackStack(null);
                        ft.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToolToast.showShort("暂无数据");
        }


    }


    @Override
    public void onRequestFinished(Object tag, String resultJson) {
        // Replies are told apart by the tag string passed when the request was made.
        if (tag instanceof String) {
            if (((String) tag).equals("report")) {
                // The report tab was tagged fragment_0 in initView.
                UserReportFragment fragment = (UserReportFragment) getSupportFragmentManager().findFragmentByTag("fragment_0");
                if (resultJson != null && !resultJson.equals("")) {
                    try {
                        JSONObject jo = new JSONObject(resultJson);
                        int err_code = jo.optInt("error_code");

                        //保存学习次数，供fragment判断是否有数据
                        Tools.setTagInt(mContext, "code", jo.getJSONObject("content").optInt("studyTimes"));

                        if (err_code == 0) {
                            fragment.loadHtmlData(jo.getJSONObject("content").toString());
                            Logger.info("服务器返回的json" + jo.getJSONObject("content").toString());
                            //点击灯把我们的返回插入数据库
                            if (fragment.selectLampsDate != null) {
                                insertLampsData(jo.getJSONObject("content").toString(), fragment.selectLampsDate);
                            }

                            //首次返回后再请求一次当前时间的报告
                            if (isFirstReport) {
                                isFirstReport = false;
                                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String date = sDateFormat.format(new Date());
                                Logger.error("fail:" + date);
                                int uid = Tools.getTagInt(this, "Uid");
                                int lamp_id = Tools.getTagInt(this, "user_lamp_id");
                                commuWrapper.getUserReport("report", uid, lamp_id, date);
                            }
                        }
                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                }
            }

            // equals on the Object tag uses String.equals, so this matches only the literal tag.
            if (tag.equals("UserProile")) {
                System.out.println("-->" + resultJson.toString());
            }

            if (tag.equals("getUrl")) {
                try {
                    JSONObject jo = new JSONObject(resultJson);
                    int err_code = jo.optInt("error_code");
                    if (err_code == 0) {
                        Gson g = new Gson();
                        // Only the first image URL in the parsed datas list is stored, under
                        // preference key "towURl".
                        Person person = g.fromJson(resultJson, Person.class);
                        Logger.info("resultJson---2:" + person.getContent().getDatas().get(0).getImage_url());
                        Tools.setTagString(mContext, "towURl", person.getContent().getDatas().get(0).getImage_url());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed(View view) {
        // Same rule as the no-argument onBackPressed; super.onBackPressed() goes straight to
        // FragmentActivity's handler.
        if (doubleexit) {
            exitBy2Click();
        } else {
            super.onBackPressed();
            doubleexit = true;
        }
    }

    /**
     * Caches a report in the database under the user and lamp ids, keyed by the time the report
     * was asked for.
     */
    private void insertLampsData(String jsonData, String time) {
        // Stores nothing while either preference holds -1.
        if (-1 != Tools.getTagInt(mContext, "user_lamp_id") && -1 != Tools.getTagInt(mContext, "Uid")) {
            try {
                int user_uid = Tools.getTagInt(mContext, "Uid");
                int user_lamp_id = Tools.getTagInt(mContext, "user_lamp_id");
                // The time must match yyyy-MM-dd HH:mm:ss and is read in the device time zone; a
                // ParseException is logged and nothing is stored.
                long datatime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
                DBHelper.getInstance(mContext).setUserLampsData(user_uid, user_lamp_id, datatime, jsonData);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void gpsGet(boolean gps) {

        // Only on API 24 and later can a disabled location block start-up with a non-cancelable
        // dialog; there the update check waits until the settings screen returns.
        if (Build.VERSION.SDK_INT>23){
            if (!gps) {//没打开
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前应用需要打开定位功能")

                        // 跳转到定位设置
                        .setPositiveButton("去设置",
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        // Returns through onActivityResult under GPS_REQUEST_CODE,
                                        // which then calls updateApp.
                                        Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent,GPS_REQUEST_CODE);
                                    }
                                })

                        .setCancelable(false)
                        .show();
            }
            else{
                updateApp();
            }
        }

        else {
            updateApp();
        }

    }
    //检查应用更新
    private void updateApp() {
        // Runs BDAutoUpdateSDK's check-and-prompt flow; both callbacks here only log or do
        // nothing.
        BDAutoUpdateSDK.uiUpdateAction(mContext, new UICheckUpdateCallback() {
            @Override
            public void onCheckComplete() {
                Logger.info("开始更新");

            }

            @Override
            public void onNoUpdateFound() {
            }
        });

    }

    //共享权限
    private void initSharePermission() {
        // Requests the list only when both storage permissions are denied; if either one is
        // granted, nothing is asked here.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


            String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.CAMERA};
            // Request code 100 is handled in onRequestPermissionsResult; checkPermissions uses
            // code 1, which goes to super.
            ActivityCompat.requestPermissions(this, mPermissionList, 100);

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode==100){
            // grantResults follows the requested order, so only the first entry, fine location, is
            // checked before opening the app's permission settings.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"请授权使用该应用所需权限",Toast.LENGTH_LONG).show();
                //使用了一个第三方框架点击直接跳转到权限设置
                XXPermissions.gotoPermissionSettings(this);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }}
    /**
     * Collects only the permissions not yet granted from storage, camera and audio, and asks for
     * them together under request code 1.
     */
    private void checkPermissions() {
        //校验 打开相机权限录音等
        String[] permissions= new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
        List<String> mPermissionList = new ArrayList<>();
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            int permissionState = ContextCompat.checkSelfPermission(this,permissions[i]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {//存在未授予的权限时申请
            String[] newpermissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, newpermissions, 1);
        }
    }
}
