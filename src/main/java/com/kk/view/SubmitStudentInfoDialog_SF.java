/*
 * Records a voice clip while the user holds an icon, then lets them play it back, discard it, or
 * upload it for the stored user ID. Touch events drive recording. ACTION_DOWN starts the
 * MP3Recorder and a one-second tick (message 100) on uiHandler. ACTION_UP finishes the clip, while
 * ACTION_CANCEL or a vertical swipe discards it, and the tick stops the recording once a minute
 * has passed. The clip lives in one fixed file on external storage, which up(), onClick and
 * dismiss() all delete or read. When the upload reply arrives as message 609, the dialog closes.
 */
package com.kk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kk.engine.HomeworkProtocolDoc;
import com.kk.modmodo.voice.MP3Recorder;
import com.kk.modmodo.voice.PlayVoice;
import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.obrefen.navier.R;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 提交学生信息(录音)的dialog
 */

public class SubmitStudentInfoDialog_SF extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout rl_ok_view, rl_failed_view, rl_succed_view, rl_failed_ok_view;
    private float mDownX;
    private float mDownY;
    /**
     * Swipe thresholds in pixels: a move cancels the recording only when the vertical travel
     * exceeds minMoveY while the horizontal travel stays under minMoveX.
     */
    private int minMoveX;
    private int minMoveY;
    private ByteArrayInputStream voice;
    /**
     * Set to the clip's whole seconds plus one when a recording finishes, and back to 0 when it is
     * discarded.
     */
    private int videoTime = 0;
    /* 录音 */
    private boolean isRecording = false;
    private MP3Recorder mRecorder = new MP3Recorder();
    private long downTime;
    private ImageView iv_solve_icon, iv_undo_voice, iv_play_voice;
    /**
     * The same file appears here as a File for the recorder and deletes, and as a String path for
     * playback and upload.
     */
    File fileRecord = new File(Environment.getExternalStorageDirectory(), "/kk_student_info_ble.mp3");
    String record = Environment.getExternalStorageDirectory() + "/kk_student_info_ble.mp3";
    private PlayVoice mPlayVoice;
    private int userID;
    private AsyncHttpClient client;
    private Handler handler;
    /**
     * Chosen by the caller; it decides whether the recording panel or the failure panel is shown.
     */
    private boolean isSuueedFlag = true;/* 加载 成功或失败 */

    public SubmitStudentInfoDialog_SF(Context context, int minMoveX, int minMoveY, boolean isSucceedFlag, Handler handler) {
        super(context, R.style.myDialog);
        setContentView(R.layout.submit_student_info_dialog_sf);
        mContext = context;
        this.minMoveX = minMoveX;
        this.minMoveY = minMoveY;
        this.isSuueedFlag = isSucceedFlag;
        this.handler = handler;

        Window dialogWindow = getWindow();
        /*设置窗口大小*/
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);

        userID = Tools.getTagInt(mContext, "Uid");
        client = new AsyncHttpClient();

        // uiHandler is built before the views are wired, so it exists before any touch or
        // dismiss() can reach it.
        initHandler();
        initView();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mPlayVoice = new PlayVoice(myOnCompletionListener);
        rl_succed_view = (RelativeLayout) findViewById(R.id.rl_succed_view);
        iv_solve_icon = (ImageView) findViewById(R.id.iv_solve_icon);
        iv_undo_voice = (ImageView) findViewById(R.id.iv_undo_voice);
        iv_play_voice = (ImageView) findViewById(R.id.iv_play_voice);
        rl_ok_view = (RelativeLayout) findViewById(R.id.rl_ok_view);

        iv_play_voice.setOnClickListener(this);
        rl_ok_view.setOnClickListener(this);
        iv_undo_voice.setOnClickListener(this);

        iv_solve_icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();
                        // Clears any tick left pending so that only one one-second chain runs per
                        // recording.
                        uiHandler.removeMessages(100);
                        // A second ACTION_DOWN during a recording is ignored, so the start time
                        // and file are not reset.
                        if (!isRecording) {
                            downTime = System.currentTimeMillis();
                            mRecorder.start(fileRecord);
                            ToolToast.showShort("录音中...");

                            isRecording = true;
                            uiHandler.sendEmptyMessageDelayed(100, 1000);
                            Logger.debug("start record");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        up(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        up(1);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: with minMoveY 100 and minMoveX 50, a press at (200,500) that
                        // moves to (210,380) has travelled 120 vertically and 10 horizontally, so
                        // the recording is cancelled.
                        if (isRecording && (Math.abs(event.getY() - mDownY) > minMoveY) && (Math.abs(event.getX() - mDownX) < minMoveX)) {
                            Logger.debug("cancel record");
                            up(1);
                        }
                        break;
                }
                // Consumes every event so that ACTION_MOVE and ACTION_UP keep arriving at this
                // listener.
                return true;
            }
        });

        rl_failed_view = (RelativeLayout) findViewById(R.id.rl_failed_view);

        if (isSuueedFlag) {/* 加载 成功 */
            rl_succed_view.setVisibility(View.VISIBLE);
            rl_failed_view.setVisibility(View.GONE);
        } else { /* 加载失败 */
            rl_failed_view.setVisibility(View.VISIBLE);
            rl_succed_view.setVisibility(View.GONE);

            // The failure button is wired only in this branch; the success branch uses rl_ok_view
            // instead.
            rl_failed_ok_view = (RelativeLayout) findViewById(R.id.rl_failed_ok_view);
            rl_failed_ok_view.setOnClickListener(this);
        }
    }

    private Handler uiHandler;

    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        // Elapsed time is truncated to whole seconds. A tick at 60 300 ms gives
                        // 60, which is greater than 59, so the clip is stopped and deleted.
                        long endTime = System.currentTimeMillis();
                        int max = 59;
                        if ((int) ((endTime - downTime) / 1000) > max) {
                            // Clearing the flag here makes a later up() call a no-op, so no "too
                            // short" or "done" message follows the limit message.
                            isRecording = false;
                            mRecorder.stop();
                            fileRecord.delete();
                            ToolToast.showShort("录音时间不能超过一分钟哦");

                            iv_solve_icon.setImageResource(R.drawable.student_solve_icon);
                        } else {
                            // Reschedules itself, which keeps the check running about once a
                            // second while recording.
                            uiHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                        break;
                    case 404:
                        dismiss();
                        break;
                    // The dialog closes whatever errorCode says, and also when the reply cannot be
                    // parsed as JSON.
                    case 609: /* 学生语音上传结果 */
                        String upLoadVoiceInfo = msg.getData().getString("upLoadVoiceInfo");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(upLoadVoiceInfo);
                            int errorCode = jsonObject.optInt("errorCode");
                            if (errorCode == 0) { /* 成功 */
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismiss();
                        }
                        break;
                    case 104:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * how 0 means the finger was lifted (keep the clip) and 1 means cancel (delete it). The method
     * does nothing unless a recording is in progress.
     */
    private void up(int how) {
        if (isRecording) {
            isRecording = false;
            mRecorder.stop();

            if (how == 0) {
                long reTime = System.currentTimeMillis() - downTime;
                // Clips shorter than one second are discarded. For example, 800 ms deletes the
                // file and shows the "too short" toast.
                if (reTime < 1000) {
                    fileRecord.delete();
                    ToolToast.showShort("录音时间太短啦");
                } else {
                    ToolToast.showShort("录音完成");

                    iv_solve_icon.setVisibility(View.GONE);
                    iv_undo_voice.setVisibility(View.VISIBLE);
                    iv_play_voice.setVisibility(View.VISIBLE);

                    // The cast applies to reTime before the division. For example, 2 500 ms gives
                    // 2 + 1 = 3.
                    videoTime = ((int) reTime / 1000) + 1;
                }
            } else if (how == 1) {
                fileRecord.delete();
                ToolToast.showShort("录音取消");
            }
            // Stops the duration tick on every path that ends a recording.
            uiHandler.removeMessages(100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_voice: /* 语音播放 */
                try {
                    // If the recorded file cannot be played, the player is stopped and the file
                    // deleted so that it is not offered again.
                    mPlayVoice.play(record);
                } catch (Exception e) {
                    Logger.debug("PlayVoice play :" + e.getMessage());
                    ToolToast.showShort("无效的录音，请检查录音权限是否开启");
                    mPlayVoice.stop();
                    fileRecord.delete();
                }
                break;
            case R.id.iv_undo_voice: /* 语音 撤销 */
                videoTime = 0;
                if (mPlayVoice != null && mPlayVoice.getPlaying()) {
                    mPlayVoice.stop();
                }
                fileRecord.delete();
                iv_solve_icon.setVisibility(View.VISIBLE);
                iv_undo_voice.setVisibility(View.GONE);
                iv_play_voice.setVisibility(View.GONE);
                break;
            case R.id.rl_ok_view:
                // The visible undo icon serves as the marker that a finished clip exists, since
                // up() shows it only after a successful recording.
                if (iv_undo_voice.getVisibility() == View.VISIBLE) {
                    /* 上传 录音 */
                    File fileVoice = new File(record);
                    // The dialog stays open here; the 609 reply on uiHandler dismisses it.
                    HomeworkProtocolDoc.UpLoadUserVoiceInfo(client, userID, fileVoice, uiHandler);
                } else { /* 没有录音 */
                    dismiss();
                }
                // The caller's handler is notified immediately in both branches, without waiting
                // for the upload result.
                handler.sendEmptyMessage(123);

                break;
            case R.id.rl_failed_ok_view:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A recording still running at dismissal is stopped and its tick cleared, so the tick
        // cannot fire afterwards.
        if (isRecording) {
            mRecorder.stop();
            fileRecord.delete();
            uiHandler.removeMessages(100);
        }
        if (mPlayVoice != null) {
            if (mPlayVoice.getPlaying())
                mPlayVoice.stop();
            fileRecord.delete();
        }
    }

    /**
     * Stops the player once a clip has played to its end.
     */
    private MediaPlayer.OnCompletionListener myOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Logger.info("播放完啦");
            mediaPlayer.stop();
        }
    };
}
