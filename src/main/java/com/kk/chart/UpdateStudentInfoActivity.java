/*
 * Shows a student's profile fetched from the server and lets the user edit and upload it. onCreate
 * requests the textbook list and the student record, and both replies come back as Messages to
 * uiHandler, which fills the labels and the fields citySelected0 to 2, grade, chBook, mtBook,
 * enBook and btpAvatar. The edit button calls showView(true), which attaches click listeners to
 * the rows; sex and textbook rows share one wheel overlay, area uses a CityPicker, and the avatar
 * comes from camera or gallery through a crop step in onActivityResult. Save validates the labels,
 * leaves edit mode and posts every field with the avatar bytes; the result returns as message 607.
 */
package com.kk.chart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.citypickerview.widget.CityPicker;
import com.google.gson.Gson;
import com.kk.bean.StudentInfo;
import com.kk.bean.TextBookVersions;
import com.kk.engine.HomeworkProtocolDoc;
import com.obrefen.navier.MyApplication;
import com.kk.modmodo.NMainActivity;
import com.kk.personal.CircularImage;
import com.kk.personal.GradeDialog;
import com.kk.personal.PhotoChooseDialog;
import com.kk.utils.AppUtils;
import com.kk.utils.ConvertUtils;
import com.kk.utils.GlideImageCatchUtil;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.kk.view.Wheel2View;
import com.loopj.android.http.AsyncHttpClient;
import com.obrefen.navier.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 学生资料更新
 *
 */
public class UpdateStudentInfoActivity extends Activity implements View.OnClickListener{

	private CircularImage iv_student_icon;
	private ImageView iv_left_goback;
	private TextView tv_right_text,tvTitleText;
	private ImageView iv_camera_student_icon,iv_arrow1,iv_arrow2,iv_arrow3,iv_arrow4,iv_arrow5,iv_arrow6,iv_arrow7;
	private EditText et_name;
	private TextView tv_sex,tv_area,tv_grade,tv_ch_text,tv_mh_text,tv_eh_text;
	private RelativeLayout rl_right_view,rl_save_view,rl_select_view,rl_wv_cancel,rl_wv_ok;
	private RelativeLayout rl_camera_view,rl_name_view,rl_sex_view,rl_area_view,rl_grade_view,rl_ch_view,rl_mh_view,rl_eh_view;
	/**
	 * Rows that become tappable in edit mode, paired with the arrows in imageviews; showView walks
	 * both arrays together, and rl_camera_view is toggled on its own.
	 */
	private RelativeLayout[] relativeLayouts;
	private ImageView[] imageviews;
	private Wheel2View view_wheel;
	private Context mContext;
	/**
	 * Current avatar, set by a successful Glide load in reply 700 or by a crop result; save
	 * refuses to upload while it is null.
	 */
	private Bitmap btpAvatar;
	private String [] sexData = {"男","女"};
	private int wheelMode = 1;
	/**
	 * Read from the "Uid" tag in onCreate and used both to fetch the record and to upload it.
	 */
	private int userID;
	private ByteArrayInputStream avatar;
	private CityPicker cityPicker;
	private PhotoChooseDialog dialog;
	private AsyncHttpClient client;
	private Handler uiHandler;
	/**
	 * True once reply 700 carries a student; save then posts to "/student/modify" instead of
	 * "/student".
	 */
	private boolean modifyFlag;
	/**
	 * Grade n is shown as gradeData[n-1], so grade 3 shows "三年级".
	 */
	private String[] gradeData = {"一年级（学前）","二年级","三年级","四年级","五年级","六年级","七年级","八年级","九年级"};
	/**
	 * Fallback list, also restored when reply 608 has a non-zero errorCode.
	 */
	private static final String[] LOCAL_TEXTBOOKS = {"人教版","苏教版","北师大版","沪教版","鲁教版","冀教版","浙教版","粤教版"};
	/**
	 * The local textbook list until reply 608 brings the server's, so a textbook row opens even
	 * when that request fails or has not replied yet.
	 */
	private String[] textbookData = LOCAL_TEXTBOOKS;
	/**
	 * Which textbook row the wheel is editing: 1 for ch, 2 for mh, 3 for eh, set by setTextBook.
	 */
	private int textbookIndex = 1;
	/**
	 * Default area until reply 700 replaces it; these three values also seed the CityPicker and go
	 * into the upload.
	 */
	private String citySelected0 = "广东省";
	private String citySelected1 = "深圳市";
	private String citySelected2 = "南山区";
	private int grade = 1;
	/**
	 * Textbook ids sent on save. From reply 700 they hold the server's id; from the wheel they
	 * hold position plus one, so picking the third entry stores 3.
	 */
	private int chBook = 1;
	private int mtBook = 1;
	private int enBook = 1;
	private static final int SELECT_PIC_NOUGAT = 4;
	/**
	 * imageUri is the content URI handed to the camera and read again in result case 5;
	 * cropImageUri is where the crop writes.
	 */
	private Uri imageUri,cropImageUri;//图片地址
	/**
	 * Replaced by a timestamped file on each camera shot, so earlier photos are not overwritten.
	 */
	private File fileUri = new File(Environment.getExternalStorageDirectory().getPath()+"/kk_student_ble_photo.jpg");//拍照后的保存路径
	/**
	 * Replaced by a timestamped file before each crop; result case 3 decodes whatever file this
	 * points at when it runs.
	 */
	private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() +"/kk_student_ble_crop_photo.jpg");//裁切图片的保存路径
	/**
	 * Only changes the title text in initView.
	 */
	private boolean four_master;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.update_student_info_activity);
		userID =Tools.getTagInt(mContext, "Uid");
		four_master = getIntent().getBooleanExtra("four_master",false);
		client = new AsyncHttpClient();
		// initView must run first: initListener attaches listeners to the views it looks up.
		initView();
		checkPermissions();
		initListener();
		// The handler must exist before the two requests below, which are given uiHandler for
		// their replies.
		initHandler();
		HomeworkProtocolDoc.getTextBooksInfo(client,uiHandler);
		HomeworkProtocolDoc.getStudentInfo(client,userID,uiHandler);
	}

	/**
	 * Collects only the permissions not yet granted and asks for them in one request with code 1;
	 * when all are granted no request is made.
	 */
	private void checkPermissions(){
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
		List<String> mPermissionList = new ArrayList<>();
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this,permissions[i]) != PackageManager.PERMISSION_GRANTED)
				mPermissionList.add(permissions[i]);
		}
		if (!mPermissionList.isEmpty()) {
			String[] newpermissions = mPermissionList.toArray(new String[mPermissionList.size()]);
			ActivityCompat.requestPermissions(this, newpermissions, 1);
		}
	}


	@SuppressLint("HandlerLeak")
	private void initHandler() {

		// Created on the main thread during onCreate, so replies are handled on the UI thread.
		// Cases: 104 error text, 404 error code, 608 textbooks, 607 upload result, 700 student
		// record.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 104 :
					String errorStr = msg.getData().getString("errorMessage");
					ToolToast.showShort(errorStr);
					break;
				case 404:
					int errorCode =  msg.getData().getInt("errorCode");
					// -2012 and -2015 show the same generic failure text; any other code shows the
					// server's own errorMessage.
					if(errorCode == -2012){
						ToolToast.showShort("更新学生信息失败，请稍后重试");
					} else if (errorCode == -2015){
						ToolToast.showShort("更新学生信息失败，请稍后重试");
					} else {
						String errorMessage = msg.getData().getString("errorMessage");
						ToolToast.showShort(errorMessage);
					}

					break;
				case 608 :
					String gradeInfo = msg.getData().getString("textBooksInfo");

					TextBookVersions textBookVersions = new Gson().fromJson(gradeInfo, TextBookVersions.class);
					// The server's list replaces the local one here. setTextBook hands textbookData
					// to the wheel.
					if(textBookVersions.getErrorCode() == 0){
						ArrayList<TextBookVersions.Content.Textbooks> textbooks = textBookVersions.getContent().getTextbooks();
						textbookData = new String[textbooks.size()];
						for(int i = 0;i < textbooks.size();i++){
							textbookData[i] = textbooks.get(i).getName();
						}
					} else {
						textbookData = LOCAL_TEXTBOOKS;
					}
					break;
				case 607:
					String UpLoadUserStudentFull = msg.getData().getString("UpLoadUserStudentFull");
					// Only a reply that parses and has errorCode 0 hits the break inside try; an
					// empty string, bad JSON or any other code falls through to the failure toast.
					// optInt yields 0 when errorCode is absent, so such a reply counts as success.
					if(!UpLoadUserStudentFull.equals("")){
						JSONObject json = null;
						try {
							json = new JSONObject(UpLoadUserStudentFull);
							if(json.optInt("errorCode") == 0){
								ToolToast.showShort("更新成功");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ToolToast.showShort("更新失败请重试");
					break;
				case 700:
					String studentInfoStr = msg.getData().getString("StudentInfo");
					StudentInfo studentInfo = new Gson().fromJson(studentInfoStr,StudentInfo.class);

					// A non-zero errorCode is ignored and leaves the screen as it was.
					if(studentInfo.getErrorCode() == 0){
						StudentInfo.Content.Student student = studentInfo.getContent().getStudent();
						// mContext is cleared in onDestroy, so a reply arriving after the screen
						// closes skips every UI update.
						if(student != null && mContext != null){
							RequestOptions options = new RequestOptions()
									.error(mContext.getResources().getDrawable(R.drawable.head));

							// btpAvatar is only set when the load succeeds, which lets save resend
							// the existing avatar without the user picking a new photo.
							Glide.with(MyApplication.getInstance())
									.load(student.getAvatar())
									.apply(options)
									.into(new SimpleTarget<Drawable>() {
										@Override
										public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
											btpAvatar = ConvertUtils.drawable2Bitmap(resource);
											iv_student_icon.setImageBitmap(btpAvatar);
										}
									});

							// Last and first names are joined with no separator.
							et_name.setText(student.getLastName()+student.getFirstName());
							// Gender 0 maps to "女" and any other value to "男"; save maps back with
							// "男" to 1 and all else to 0.
							String sex = "男";
							if(student.getGender() == 0){
								sex = "女";
							}
							tv_sex.setText(sex);
							// Null parts become empty strings so neither the area label nor the
							// CityPicker receives "null".
							if(student.getProvince() == null){
								citySelected0 = "";
							}else{
								citySelected0 = student.getProvince();
							}
							if(student.getCity() == null){
								citySelected1 = "";
							}else{
								citySelected1 = student.getCity();
							}
							if(student.getDistrict() == null){
								citySelected2 = "";
							}else{
								citySelected2 = student.getDistrict();
							}
							tv_area.setText(citySelected0+citySelected1+citySelected2);
							
							grade = student.getGrade();
							
							// A grade outside 1 to 9 has no label: the grade row stays empty and
							// saving sends the stored grade back unchanged.
							if(grade > gradeData.length || grade <= 0){
								tv_grade.setText("");
							} else {
								tv_grade.setText(gradeData[grade-1]);
							}
							
							// List position decides the row: entry 0 fills ch, 1 fills mh, 2 fills
							// eh, and later entries are ignored. With two entries only chBook and
							// mtBook change and enBook keeps its value.
							ArrayList<StudentInfo.Content.Student.TxBooks> txBooks = student.getTxBooks();
							
							for(int i = 0;i < txBooks.size();i++){
								StudentInfo.Content.Student.TxBooks.Textbook textbook = txBooks.get(i).getTextbook();
								if(i == 0){
									chBook = textbook.getId();
									tv_ch_text.setText(textbook.getName());
								} else if(i == 1){
									mtBook = textbook.getId();
									tv_mh_text.setText(textbook.getName());
								} else if(i == 2){
									enBook = textbook.getId();
									tv_eh_text.setText(textbook.getName());
								}
							}
							modifyFlag = true;
						} else {
							// No student yet: save will create one via "/student", and the button
							// reads "编辑".
							modifyFlag = false;
							tv_right_text.setText("编辑");
						}
					}
					
					break;
				}

			}
		};

	}

	/**
	 * Looks up all views and leaves the screen read-only: the name field cannot take focus and the
	 * rows get no listeners until showView(true). The wheel overlay and its buttons get listeners
	 * here, since they only appear after a row opens them.
	 */
	private void initView() {
		iv_left_goback = (ImageView) findViewById(R.id.iv_left_goback);
		tvTitleText = (TextView) findViewById(io.rong.imkit.R.id.tv_title);
		tvTitleText.setVisibility(View.VISIBLE);
		tvTitleText.setText("学生资料");
		rl_right_view = (RelativeLayout) findViewById(R.id.rl_right_view);
		rl_right_view.setVisibility(View.VISIBLE);
		tv_right_text = (TextView) findViewById(R.id.tv_right_text);
		tv_right_text.setText("修改");
		rl_save_view = (RelativeLayout) findViewById(R.id.rl_save_view);
		rl_save_view.setVisibility(View.GONE);
		iv_student_icon = (CircularImage) findViewById(R.id.iv_student_icon);
		//头像选择框布局
		rl_camera_view = (RelativeLayout) findViewById(R.id.rl_camera_view);
		rl_name_view = (RelativeLayout) findViewById(R.id.rl_name_view);
		rl_sex_view = (RelativeLayout) findViewById(R.id.rl_sex_view);
		rl_area_view = (RelativeLayout) findViewById(R.id.rl_area_view);
		rl_grade_view = (RelativeLayout) findViewById(R.id.rl_grade_view);
		rl_ch_view = (RelativeLayout) findViewById(R.id.rl_ch_view);
		rl_mh_view = (RelativeLayout) findViewById(R.id.rl_mh_view);
		rl_eh_view = (RelativeLayout) findViewById(R.id.rl_eh_view);
		iv_camera_student_icon = (ImageView) findViewById(R.id.iv_camera_student_icon);
		
		if(four_master){
			tvTitleText.setText("台灯小主人资料");
		}

		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setFocusable(false);
		et_name.setFocusableInTouchMode(false);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_ch_text = (TextView) findViewById(R.id.tv_ch_text);
		tv_mh_text = (TextView) findViewById(R.id.tv_mh_text);
		tv_eh_text = (TextView) findViewById(R.id.tv_eh_text);
		iv_arrow1 = (ImageView) findViewById(R.id.iv_arrow1);
		iv_arrow2 = (ImageView) findViewById(R.id.iv_arrow2);
		iv_arrow3 = (ImageView) findViewById(R.id.iv_arrow3);
		iv_arrow4 = (ImageView) findViewById(R.id.iv_arrow4);
		iv_arrow5 = (ImageView) findViewById(R.id.iv_arrow5);
		iv_arrow6 = (ImageView) findViewById(R.id.iv_arrow6);
		iv_arrow7 = (ImageView) findViewById(R.id.iv_arrow7);
		relativeLayouts = new RelativeLayout[]{rl_name_view,rl_sex_view,rl_area_view,rl_grade_view,rl_ch_view,rl_mh_view,rl_eh_view};
		imageviews = new ImageView[]{iv_arrow1,iv_arrow2,iv_arrow3,iv_arrow4,iv_arrow5,iv_arrow6,iv_arrow7};
		
		rl_select_view = (RelativeLayout) findViewById(R.id.rl_select_view);
		rl_wv_cancel = (RelativeLayout) findViewById(R.id.rl_wv_cancel);
		rl_wv_ok = (RelativeLayout) findViewById(R.id.rl_wv_ok);
		rl_select_view.setOnClickListener(this);
		rl_wv_cancel.setOnClickListener(this);
		rl_wv_ok.setOnClickListener(this);
		view_wheel = (Wheel2View) findViewById(R.id.view_wheel);
		

	}

	/**
	 * Wires the back, edit and save buttons and builds the photo dialog once; its callbacks start
	 * camera (request 5) or gallery (request 2) and close the dialog.
	 */
	private void initListener() {
		iv_left_goback.setOnClickListener(this);
		rl_right_view.setOnClickListener(this);
		rl_save_view.setOnClickListener(this);
		dialog = new PhotoChooseDialog(mContext);
		dialog.setOnButtonClickListener(new PhotoChooseDialog.OnButtonClickListener() {

			@Override
			public void camera() {
				fileUri = new File(Environment.getExternalStorageDirectory().getPath()+"/"+System.currentTimeMillis()+"photo.jpg");
				imageUri = Uri.fromFile(fileUri);
				// The camera app receives a content URI from the FileProvider authority, pointing
				// at the new timestamped file.
				imageUri = FileProvider.getUriForFile(UpdateStudentInfoActivity.this, "com.obrefen.navier.provider", fileUri);
				AppUtils.takePicture(UpdateStudentInfoActivity.this, imageUri,5);
				dialog.cancel();
			}

			@Override
			public void gallery() {
				AppUtils.openPic(UpdateStudentInfoActivity.this,2);
				dialog.cancel();
			}

			@Override
			public void cancel() {
				dialog.cancel();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Any click other than the name row hides the soft keyboard first.
		if(v != rl_name_view){
			 InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 if(imm.isActive()){
			  imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			 }
		}
		switch(v.getId()){
		case R.id.iv_left_goback:
			goBack();
			break;
		case R.id.rl_right_view:
			showView(true);
			break;
		case R.id.rl_camera_view:
			dialog.show();
			break;
		case R.id.rl_sex_view:
			// The sex wheel always opens at entry 0, not at the current value.
			wheelMode = 1;
			rl_select_view.setVisibility(View.VISIBLE);
			view_wheel.setItems(Arrays.asList(sexData));
			view_wheel.setSelection(0);
			view_wheel.postInvalidate();
			break;
		case R.id.rl_area_view:
			setCityData();
			break;
		case R.id.rl_grade_view:
			new GradeDialog(mContext).show();
			break;
		case R.id.rl_ch_view:
			setTextBook(1);
			break;
		case R.id.rl_mh_view:
			setTextBook(2);
			break;
		case R.id.rl_eh_view:
			setTextBook(3);
			break;
		case R.id.rl_wv_cancel:
			rl_select_view.setVisibility(View.GONE);
			break;
		case R.id.rl_select_view:
			rl_select_view.setVisibility(View.GONE);
			break;
		case R.id.rl_wv_ok:
			rl_select_view.setVisibility(View.GONE);
			// The index is used directly on the array for the current mode; choosing the second
			// sex entry gives "女".
			int index = view_wheel.getSelectedIndex();
			// The single wheel is shared, and wheelMode selects what it edits: 1 sex, 2 grade, 3
			// textbook. textbookIndex then picks the label to fill.
			if(wheelMode == 1){
				tv_sex.setText("");
				tv_sex.setText(sexData[index].trim());
			} else if(wheelMode == 2){
				tv_grade.setText(gradeData[index]);
				
			} else if(wheelMode == 3){
				String textbook = textbookData[index];
				switch(textbookIndex){
					case 1:
						tv_ch_text.setText(textbook);
						chBook = index + 1;
						break;
					case 2:
						tv_mh_text.setText(textbook);
						mtBook = index + 1;
						break;
					case 3:
						tv_eh_text.setText(textbook);
						enBook = index + 1;
						break;
				}
			}
			break;
		// Checks run in order name, sex, area, avatar; the first failure toasts and stops with
		// edit mode still on.
		case R.id.rl_save_view:
			String studentName = et_name.getText().toString();
			
			if(studentName == null || studentName.equals("")){
				ToolToast.showShort("姓名不能为空");
				break;
			}
			String studentSex = tv_sex.getText().toString();
			
			if(studentSex == null || studentSex.equals("")){
				ToolToast.showShort("性别不能为空");
				break;
			}
			int sex = 0; //0女  1 男
			if(studentSex.equals("男")){
				sex = 1;
			}
			
			if(tv_area.getText().toString() == null || tv_area.getText().toString().equals("")){
				ToolToast.showShort("地区不能为空");
				break;
			}
			
			if(btpAvatar == null){
				ToolToast.showShort("头像不能为空");
				break;
			}
			
			// The avatar is converted to bytes and kept in the avatar field as a stream for the
			// upload.
			byte[] avatarByte = ConvertUtils.getBitmapByte(btpAvatar);
			
			avatar = new ByteArrayInputStream(avatarByte);
			
			// Edit mode ends before the upload starts, so rows stop responding while the request
			// is in flight.
			showView(false);
			String pathSuffix;
			if(modifyFlag){
				pathSuffix = "/student/modify";
			} else {
				pathSuffix = "/student";
			}
			
			// Textbook ids are passed in the order ch, en, mt, not in field order.
			HomeworkProtocolDoc.UpLoadUserStudentFull(client,userID,studentName,sex,grade,citySelected0,citySelected1,citySelected2,chBook,enBook,mtBook,avatar,uiHandler,pathSuffix);
			
			break;
			
		}

	}
	
	private int getIndex(String[] strData,TextView tv_text,int index){
		for(int i = 0;i < strData.length;i++){
			if(strData[i].equals(tv_text.getText().toString())){
				index = i + 1;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Hides and drops any earlier picker, then builds a new one seeded with the current area so it
	 * opens at the last choice. onSelected writes all three parts and the label; onCancel only
	 * toasts and keeps the old values.
	 */
	private void setCityData(){
		if(cityPicker != null){
			cityPicker.hide();
			cityPicker = null;
		}
		cityPicker = new CityPicker.Builder(mContext).textSize(20)
				.titleTextColor("#9b9b9b")
				.backgroundPop(0)
				.province(citySelected0)
				.city(citySelected1)
				.district(citySelected2)
				.textColor(Color.parseColor("#000000"))
				.provinceCyclic(true)
				.cityCyclic(false)
				.districtCyclic(false)
				.visibleItemsCount(5)
				.itemPadding(10)
				.build();
		cityPicker.show();
		//监听方法，获得选择结果
		cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
						@Override
						public void onSelected(String... citySelected) {
							tv_area.setText("");
							citySelected0 = citySelected[0];
							citySelected1 = citySelected[1];
							citySelected2 = citySelected[2];
							tv_area.setText(citySelected0+citySelected1+citySelected2);
						}
						@Override
						public void onCancel() {
							Toast.makeText(mContext,"已取消",Toast.LENGTH_LONG).show();
						}
					});
	}
	
	/**
	 * Shows whatever textbookData holds at click time, the local list or the server's, always
	 * starting at entry 0, and records which row the OK button will fill.
	 */
	private void setTextBook(int index){
		wheelMode = 3;
		textbookIndex = index;
		rl_select_view.setVisibility(View.VISIBLE);
		view_wheel.setItems(Arrays.asList(textbookData));
		view_wheel.setSelection(0);
		view_wheel.postInvalidate();
	}
	

	/**
	 * true enters edit mode: swaps the edit button for save, attaches this listener to the camera
	 * area and every row, shows the arrows and focuses the name with the cursor at its end. false
	 * undoes each step and removes the listeners so the rows ignore taps.
	 */
	private void showView(boolean isVisibleFlag) {
		if (isVisibleFlag) {
			//显示编辑
			iv_camera_student_icon.setVisibility(View.VISIBLE);
			rl_right_view.setVisibility(View.GONE);
			rl_save_view.setVisibility(View.VISIBLE);
			rl_camera_view.setOnClickListener(this);
			for(int i = 0;i < relativeLayouts.length;i++){
				relativeLayouts[i].setOnClickListener(this);
			}
			for(int i = 0;i < imageviews.length;i++){
				imageviews[i].setVisibility(View.VISIBLE);
			}
			et_name.setFocusableInTouchMode(true);
			et_name.setFocusable(true);
			et_name.requestFocus();
			et_name.setSelection(et_name.getText().length());
		} else {
			//隐藏编辑
			et_name.setFocusable(false);
			et_name.setFocusableInTouchMode(false);
			rl_right_view.setVisibility(View.VISIBLE);
			rl_save_view.setVisibility(View.GONE);
			iv_camera_student_icon.setVisibility(View.GONE);
			rl_camera_view.setOnClickListener(null);
			for(int i = 0;i < relativeLayouts.length;i++){
				relativeLayouts[i].setOnClickListener(null);
			}
			for(int i = 0;i < imageviews.length;i++){
				imageviews[i].setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Gallery (2) and camera (5) each start a 1:1, 480 by 480 crop with request 3; the crop result
	 * is decoded and shown. Results other than RESULT_OK are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri newUri,inputUri;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					if (AppUtils.hasSdcard()) {
						// The picked image is resolved to a file path; from API 24 it is wrapped
						// in a FileProvider content URI, because passing file URIs to other apps
						// is rejected there.
						newUri = Uri.parse(AppUtils.getPath(UpdateStudentInfoActivity.this,data.getData()));
						fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() +"/"+System.currentTimeMillis()+"crop_photo.jpg");
						if(fileCropUri.exists()){
							fileCropUri.delete();
						}
						cropImageUri = Uri.fromFile(fileCropUri);
						if (Build.VERSION.SDK_INT >= 24) {
							newUri = FileProvider.getUriForFile(UpdateStudentInfoActivity.this, "com.obrefen.navier.provider", new File(newUri.getPath()));
						}

						AppUtils.cropImageUri(UpdateStudentInfoActivity.this, newUri, cropImageUri,1, 1, 480, 480, 3);
					}
					else {
						Toast.makeText(mContext,"设备没有SD卡",Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					// Reads the file that case 2 or 5 set in fileCropUri before starting the crop;
					// an undecodable file gives a null bitmap, which getImageToView ignores.
					inputUri = FileProvider.getUriForFile(MyApplication.gainContext(), "com.obrefen.navier.provider", fileCropUri);//通过FileProvider创建一个content类型的Uri
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(MyApplication.gainContext().getContentResolver().openInputStream(inputUri));
						getImageToView(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 5:
					fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() +"/"+System.currentTimeMillis()+"crop_photo.jpg");
					if(fileCropUri.exists()){
						fileCropUri.delete();
					}
					cropImageUri = Uri.fromFile(fileCropUri);
					AppUtils.cropImageUri(UpdateStudentInfoActivity.this, imageUri, cropImageUri,1, 1, 480, 480, 3);
					break;
			}
		}
	}



	/**
	 * 保存头像到本地，
	 * 并显示到ImageView
	 *
	 * @param bitmap 裁剪函数返回值
	 */
	private void getImageToView(Bitmap bitmap) {
		if (bitmap != null) {
			btpAvatar = bitmap;
			iv_student_icon.setImageBitmap(bitmap);
			saveImageToGallery(bitmap);
		}
	}


	/**
	 * Writes the bitmap as JPEG at quality 100 to kk_head/kk_student_ble.jpg on external storage,
	 * creating the folder if needed; the fixed name means each save overwrites the last. IO errors
	 * are only printed.
	 */
	private void saveImageToGallery(Bitmap bmp) {
		//生成路径
		String dirName = "kk_head";
		File appDir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		String fileName =  "kk_student_ble.jpg";
		File file = new File(appDir, fileName);
		//保存图片
		try {
			if (file.exists())
				file.createNewFile();
			BufferedOutputStream bos = null;
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back presses go through goBack so they open the main screen like the on-screen back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts NMainActivity with a slide-right transition and finishes this screen rather than
	 * returning to the previous one.
	 */
	private void goBack(){
		Intent intent = new Intent(mContext, NMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

	/**
	 * Clears Glide's disk and memory caches, so the next open reloads the avatar from the server.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除缓存
		GlideImageCatchUtil.getInstance().clearImageDiskCache(MyApplication.getInstance());
		GlideImageCatchUtil.getInstance().clearImageMemoryCache(MyApplication.getInstance());
		mContext = null;
	}

}
