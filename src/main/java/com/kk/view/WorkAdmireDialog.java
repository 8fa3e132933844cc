/*
 * Shows a tipping dialog with a four-cell amount grid and a choice of two payment options, then
 * reports both choices when the confirm text is tapped. The grid click records selectItem and
 * payAmount, and notifyDataSetChanged makes MoneyAdapter redraw the highlighted cell. The
 * ll_wechat and ll_alipay rows set payFlag and swap the two selection icons. Tapping
 * tv_admire_click passes the payFlag and payAmount values to AdmireClickListener without closing
 * the dialog; only iv_admire_done or code can close it.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.navier.R;

/**
 * 描述 赞赏dialog
 */
public class WorkAdmireDialog extends Dialog {
    private Context mContext;
    private ImageView iv_we_select, iv_ali_select;

    /**
     * true after ll_wechat is tapped and false after ll_alipay. It starts true, matching the
     * default selection.
     */
    private boolean payFlag = true;
    private GridView gv_admire_money;
    private MoneyAdapter moneyAdapter;
    /**
     * Defaults to cell 0, which agrees with the default payAmount of 100.
     */
    private int selectItem;
    /**
     * Always 100 times the yuan label of the selected cell: 100, 200, 500 or 1000.
     */
    private int payAmount=100;

    private TextView tv_plan_progress;
    private AdmireClickListener admireClickListener;

    public WorkAdmireDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.admire_dialog);
        mContext = context;

        gv_admire_money = (GridView) findViewById(R.id.gv_admire_money);
        iv_ali_select = (ImageView) findViewById(R.id.iv_ali_select);
        iv_we_select = (ImageView) findViewById(R.id.iv_we_select);

        Window dialogWindow = getWindow();
        /*设置窗口大小*/
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        // Touches outside are ignored and onBackPressed is emptied, so the close icon or a
        // dismiss() from code are the only exits.
        setCanceledOnTouchOutside(false);

        moneyAdapter = new MoneyAdapter(mContext);
        gv_admire_money.setAdapter(moneyAdapter);

        gv_admire_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third cell (position 2) sets payAmount to 500, which
                // matches its "5元" label. Because getCount is 4, positions outside 0 to 3 do not
                // occur.
                selectItem = position;
                switch (selectItem) {
                    case 0:
                        payAmount = 100;
                        break;
                    case 1:
                        payAmount = 200;
                        break;
                    case 2:
                        payAmount = 500;
                        break;
                    case 3:
                        payAmount = 1000;
                        break;
                }
                // Redraws every cell so that the highlight moves to the new selectItem.
                moneyAdapter.notifyDataSetChanged();
            }
        });
        
        findViewById(R.id.iv_admire_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkAdmireDialog.this.dismiss();
            }
        });
        
        findViewById(R.id.tv_admire_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set beforehand; the dialog stays open after reporting the
                // choice.
                admireClickListener.admire(payFlag,payAmount);
            }
        });
        
        findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFlag = true;
                // Exactly one of the two icons shows the selected drawable at a time, and each
                // handler sets both.
                iv_we_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.admire_select));
                iv_ali_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.admire_oval));
            }
        });
        
        findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFlag = false;
                iv_ali_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.admire_select));
                iv_we_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.admire_oval));
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    /* 屏蔽返回键 */
    @Override
    public void onBackPressed() {

    }

    /**
     * Serves a fixed four-cell grid. getItem and getItemId carry no data because getView builds
     * each cell from its position alone.
     */
    class MoneyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MoneyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, so its colour and background are reapplied on
            // each redraw.
            View view = mInflater.inflate(R.layout.admire_item, null);
            TextView admire_money = (TextView) view.findViewById(R.id.admire_money);

            // The selected cell gets white text on the selected background; the others get
            // admire_red text on the normal background.
            if (position == selectItem) {
                admire_money.setTextColor(mContext.getResources().getColor(R.color.white));
                view.setBackground(mContext.getResources().getDrawable(R.drawable.corner_admire_select));
            } else {
                admire_money.setTextColor(mContext.getResources().getColor(R.color.admire_red));
                view.setBackground(mContext.getResources().getDrawable(R.drawable.corner_admire));
            }

            // These labels must stay in step with the amounts set in onItemClick, since both are
            // keyed by position alone.
            switch (position) {
                case 0:
                    admire_money.setText("1元");
                    break;
                case 1:
                    admire_money.setText("2元");
                    break;
                case 2:
                    admire_money.setText("5元");
                    break;
                case 3:
                    admire_money.setText("10元");
                    break;
            }

            return view;
        }
    }

    public AdmireClickListener getAdmireClickListener() {
        return admireClickListener;
    }

    public void setAdmireClickListener(AdmireClickListener admireClickListener) {
        this.admireClickListener = admireClickListener;
    }

    /**
     * Receives the chosen payment option and the amount in hundredths of a yuan, for example true
     * and 1000 for a 10元 tip.
     */
    public interface AdmireClickListener{
        void admire(boolean payFlag, int payAmount);
    }
}
