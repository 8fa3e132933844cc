/*
 * Builds a centered prompt from a server task object, showing its title, content text and a title
 * image loaded by Glide. The task's button count picks the layout: exactly 1 shows a single button
 * labelled from btn1, and any other value shows a cancel/submit pair labelled from btn1 and btn2.
 * Each click forwards the matching button object to the registered OnTemplateAlertClickListener.
 * The listener must be set before the dialog can be clicked.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kk.bean.PopWindowTaks;
import com.kk.bean.Task;
import com.obrefen.navier.R;

/**
 * @描述 消息提醒框模板
 **/
public class TemplateAlertDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tvCancel, tvSubmit, tv_title, tv_content,tv_button_one;
    private OnTemplateAlertClickListener onTemplateAlertClickListener;
    private ImageView imageView,iv_default_iamgeview;
    private RelativeLayout rl_button_one;
    private LinearLayout ll_button_tow;
    private Task task;
    private PopWindowTaks.Content.Tasks tasks;

    public TemplateAlertDialog(Context context, PopWindowTaks.Content.Tasks tasks) {
        super(context, R.style.myDialog);
        setContentView(R.layout.template_alert_dialog);
        mContext = context;
        this.tasks = tasks;

        Window dialogWindow = getWindow();
        /*设置窗口大小*/
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);


        // Every label and image below is read from this one Task, so tasks and its task must be
        // non-null.
        task = tasks.getTask();

        rl_button_one = (RelativeLayout) findViewById(R.id.rl_button_one);
        ll_button_tow = (LinearLayout) findViewById(R.id.ll_button_tow);
        
        // Only a count of exactly 1 selects the single-button layout. Values of 0, 2 or more all
        // take the two-button branch, which needs both btn1 and btn2 to be present.
        if (task.getBtnCount() == 1) {
            rl_button_one.setVisibility(View.VISIBLE);
            ll_button_tow.setVisibility(View.GONE);
            rl_button_one.setOnClickListener(this);

            tv_button_one = (TextView) findViewById(R.id.tv_button_one);
            tv_button_one.setText(task.getBtn1().getName());
        } else {
            rl_button_one.setVisibility(View.GONE);
            ll_button_tow.setVisibility(View.VISIBLE);

            findViewById(R.id.rl_cancel).setOnClickListener(this);
            findViewById(R.id.rl_submit).setOnClickListener(this);

            tvCancel = (TextView) findViewById(R.id.tv_cancel);
            tvSubmit = (TextView) findViewById(R.id.tv_submit);
            tvCancel.setText(task.getBtn1().getName());
            tvSubmit.setText(task.getBtn2().getName());
        }

        // The title id is resolved from the io.rong.imkit R class rather than the app's own R
        // class; the layout must contain a view with that id.
        tv_title = (TextView) findViewById(io.rong.imkit.R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        imageView = (ImageView) findViewById(R.id.iv_iamgeview);
        iv_default_iamgeview = (ImageView) findViewById(R.id.iv_default_iamgeview);

        tv_title.setText(task.getTitle());
        tv_content.setText(task.getContent());
        // The title image's URL is converted to a string and loaded asynchronously into imageView.
        Glide.with(mContext).load(task.getTitleImg().getUrl().toString()).into(imageView);
    }

    @Override
    public void onClick(View v) {
        // Only the views wired in the active layout can reach this method: rl_cancel and rl_submit
        // in two-button mode, rl_button_one in single-button mode.
        switch (v.getId()) {
            case R.id.rl_cancel: //取消
                onTemplateAlertClickListener.templateCancel(task.getBtn1());
                break;
            case R.id.rl_submit: //确定
                onTemplateAlertClickListener.templateSubmit(task.getBtn2());
                break;
            case R.id.rl_button_one: //确定
                onTemplateAlertClickListener.templateBtnOne(task.getBtn1());
                break;
        }
    }


    public OnTemplateAlertClickListener getOnTemplateAlertClickListener() {
        return onTemplateAlertClickListener;
    }

    public void setOnTemplateAlertClickListener(OnTemplateAlertClickListener onTemplateAlertClickListener) {
        this.onTemplateAlertClickListener = onTemplateAlertClickListener;
    }

    /**
     * templateBtnOne and templateCancel both receive btn1, so an implementation can tell the two
     * apart only by which method was called.
     */
    public interface OnTemplateAlertClickListener {
        //取消
        void templateCancel(Task.Btn1 btn1);

        //确定
        void templateSubmit(Task.Btn2 btn2);

        void templateBtnOne(Task.Btn1 btn1);
    }
}
