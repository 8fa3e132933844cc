/*
 * A centered dialog for entering a student: the head image comes from a file the caller fills
 * after take(), and submit checks the input and uploads it through HomeworkProtocolDoc. The reply
 * arrives as a message on uiHandler, which shows the outcome and, on success, closes the dialog
 * and signals the caller's handler.
 */
package com.kk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.kk.engine.HomeworkProtocolDoc;
import com.kk.personal.CircularImage;
import com.kk.utils.ConvertUtils;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.obrefen.navier.R;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加学生信息(头像、姓名、性别、年级); once saved, the caller's handler gets message 123.
 */
public class EditStudentInfoDialog extends Dialog implements View.OnClickListener {
    private CircularImage iv_student_head;
    private EditText et_student_name;
    private RadioButton rb_student_boy;
    private Spinner sp_student_grade;
    /**
     * Stays null until setBitmap decodes an image, and submit is refused while it is null.
     */
    private Bitmap btpAvatar;
    /**
     * Read from preferences under "Uid"; it is -1 when the key has never been stored.
     */
    private int userID;
    private AsyncHttpClient client;
    /**
     * The caller's handler, which receives only message 123, after a successful save.
     */
    private Handler handler;
    /**
     * Receives the upload result; it is built before the views so it exists before any click.
     */
    private Handler uiHandler;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Spinner order: index 0 maps to grade 1 on submit, and so on up to grade 9.
     */
    private String[] gradeData = {"一年级（学前）", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};
    /**
     * The fixed file the caller is expected to write the head image to before calling setBitmap.
     */
    private File headFile = new File(Environment.getExternalStorageDirectory(), "kk_head/kk_student_ble.jpg");

    public EditStudentInfoDialog(Context context, int minMoveX, int minMoveY, Handler handler, boolean isFlag) {
        super(context, R.style.myDialog);
        setContentView(R.layout.edit_student_info_dialog);
        this.handler = handler;

        Window dialogWindow = getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);

        userID = Tools.getTagInt(context, "Uid");
        client = new AsyncHttpClient();
        initHandler();

        iv_student_head = (CircularImage) findViewById(R.id.iv_student_head);
        et_student_name = (EditText) findViewById(R.id.et_student_name);
        rb_student_boy = (RadioButton) findViewById(R.id.rb_student_boy);
        sp_student_grade = (Spinner) findViewById(R.id.sp_student_grade);
        sp_student_grade.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, gradeData));
        iv_student_head.setOnClickListener(this);
        findViewById(R.id.tv_student_submit).setOnClickListener(this);
    }

    public void setBitmap() {
        // decodeFile gives null when the file is missing or unreadable, which leaves the avatar
        // empty and blocks submit.
        btpAvatar = BitmapFactory.decodeFile(headFile.getPath());
        iv_student_head.setImageBitmap(btpAvatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_student_head:
                // The listener must be set before the head image is tapped, because it is called
                // without a null check.
                onButtonClickListener.take();
                break;
            case R.id.tv_student_submit:
                String studentName = et_student_name.getText().toString().trim();
                // The name is trimmed first, so a name of spaces only counts as empty.
                if (studentName.equals("")) {
                    ToolToast.showShort("姓名不能为空");
                    break;
                }
                if (btpAvatar == null) {
                    ToolToast.showShort("头像不能为空");
                    break;
                }
                int sex = rb_student_boy.isChecked() ? 1 : 0; //0女  1 男
                // Converts the 0-based spinner index to a 1-based grade; for example, "三年级" at
                // index 2 is sent as 3.
                int grade = sp_student_grade.getSelectedItemPosition() + 1;
                // The avatar is sent as full-quality JPEG bytes from ConvertUtils.
                ByteArrayInputStream avatar = new ByteArrayInputStream(ConvertUtils.getBitmapByte(btpAvatar));
                // The result is posted back to uiHandler, which runs on the thread that built this
                // dialog.
                HomeworkProtocolDoc.UpLoadUserStudentFull(client, userID, studentName, sex, grade, "", "", "", 1, 1, 1, avatar, uiHandler, "/student");
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Codes 104 and 404 show the errorMessage string from the message data.
                    case 104:
                    case 404:
                        ToolToast.showShort(msg.getData().getString("errorMessage"));
                        break;
                    // Code 607 carries the raw JSON reply under the key UpLoadUserStudentFull.
                    case 607:
                        try {
                            JSONObject json = new JSONObject(msg.getData().getString("UpLoadUserStudentFull"));
                            // optInt returns 0 when errorCode is missing, so a reply without it
                            // also counts as success.
                            if (json.optInt("errorCode") == 0) {
                                ToolToast.showShort("添加成功");
                                dismiss();
                                // The break inside the if skips the failure toast below.
                                handler.sendEmptyMessage(123);
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when errorCode is not 0 or the reply cannot be parsed.
                        ToolToast.showShort("添加失败请重试");
                        break;
                }
            }
        };
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void take();
    }
}
