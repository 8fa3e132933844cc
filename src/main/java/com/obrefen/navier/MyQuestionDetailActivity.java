/*
 * Shows a cropped photo and a profile picture read from external storage, uploads the photo to a
 * search service, then polls a second endpoint until an HTML answer comes back and shows it in a
 * WebView. Each onResume restarts a ten-second progress bar thread, decodes both images, and calls
 * postData when the network is ready. postData sends the JPEG bytes and hands the returned search
 * id to postTwo. postTwo saves the answer fields through Tools tags and, while isList is true,
 * posts itself again. An answer, 30 polls, back navigation or onDestroy clear isList; since only a
 * successful response schedules another request, a failure also ends polling. The main-thread
 * handler hides the bar and text on message 0 and sets the bar from count on message 1.
 */
package com.obrefen.navier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kk.utils.Logger;
import com.kk.utils.PersonO;
import com.kk.utils.PersonT;
import com.kk.utils.Tag;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.lejent.mico.encrypt.MicoEncrypt;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kk.com.kkcomm.KKCommWrapper;

import org.apache.http.Header;

/**
 * 拍照搜题目的详情页,包括拍照图片和解析答案
 */

public class MyQuestionDetailActivity extends Activity implements View.OnClickListener{

	private ImageView iBack;
	public WebView wView;
	private ProgressBar rectangleProgressBar;
	private ImageView mImages;
	private TextView mQues;
	/** 上下文对象 */
	private Context mContext = null;
	private Bitmap bitmap;
	private ByteArrayOutputStream out;
	private ImageView noAnswer;
	/**
	 * Progress value from 0 to 100, written by the progress thread and read by the handler when
	 * message 1 arrives.
	 */
	private int count=0;
	/**
	 * Number of result polls for the current search, reset in postData and compared with 30 in
	 * postTwo.
	 */
	private int pollCount=0;
	/**
	 * While true, each successful result response schedules one more result request.
	 */
	private boolean isList=true;
	public  KKCommWrapper commuWrapper;
	public static final String CO_ID = "YOUR_CO_ID";
	public static final String ID= "123456";
	public static final String CO_KEY="YOUR_CO_KEY";
	public static final String SUBMIT_KEY = "submit_key";
	public static final String NULL = "null";
	public static final String PIC = "pic";
	public static final String IMAGES_NAME = "rkjqwje.jpg";

	/**
	 * The search photo comes only from this file; if it has never been decoded, bitmap stays null
	 * and postData shows the no-answer image instead of uploading.
	 */
	private String cropfilepath=Environment.getExternalStorageDirectory() + "/kk_crop/kk_crop.jpg";//照片地址
	private String headfilepath=Environment.getExternalStorageDirectory() + "/kk_head/kk_head.jpg";//头像地址

	/**
	 * Created during construction on the UI thread, so the no-argument Handler runs handleMessage
	 * there; this lets the progress thread and the network callbacks change views through it.
	 */
	private Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					rectangleProgressBar.setVisibility(View.GONE);
					mQues.setVisibility(View.GONE);
					break;
				case 1:
					rectangleProgressBar.setProgress(count);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_details);

		mContext = MyQuestionDetailActivity.this;
		rectangleProgressBar=(ProgressBar)findViewById(R.id.rectangleProgressBar);
		wView=(WebView)findViewById(R.id.wv_aft);
		mQues=(TextView)findViewById(R.id.tv_ques_up_done);

		/*回退按钮*/
		iBack=(ImageView)findViewById(R.id.iv_back_camera);
		iBack.setOnClickListener(this);

		/*web加载服务器返回的webview数据*/
		WebSettings settings = wView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		// Hiding mQues once the answer page finishes is a second path besides handler message 0,
		// which also hides it.
		wView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				mQues.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Started before the images are decoded, so the bar runs its full ten seconds whether or
		// not the search answers sooner.
		restartProgress();

		/*无网络或无结果时显示的图片*/
		noAnswer =(ImageView)findViewById(R.id.iv_no_answer);

		/*获取本地图片裁剪后显示到详情页面*/
		mImages=(ImageView)findViewById(R.id.iv_images);
		File file=new File(cropfilepath);//文件存储的路径
		if(file.exists()){
			try {
				InputStream is = new FileInputStream(cropfilepath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of the width and height: a 2000x1500 photo
				// becomes 500x375, and with RGB_565 at 2 bytes a pixel that is about 375,000
				// bytes. This reduced bitmap is also what gets uploaded.
				opts.inTempStorage = new byte[100 * 1024]; //create ram 100K
				opts.inPreferredConfig = Bitmap.Config.RGB_565;//defaultARGB_8888
				opts.inPurgeable = true;
				opts.inSampleSize = 4;
				opts.inInputShareable = true;//if system low ram，system will auto recycle
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				mImages.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		/*获取设置的头像截图，显示头像*/
		ImageView ques_head = (ImageView) findViewById(R.id.iv_ques_head);
		File fileH = new File(headfilepath);//文件存储的路径
		if(fileH.exists()){
			try {
				InputStream is = new FileInputStream(headfilepath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[100 * 1024]; //create ram 100K
				opts.inPreferredConfig = Bitmap.Config.RGB_565;//defaultARGB_8888
				opts.inPurgeable = true;
				opts.inSampleSize = 4;
				opts.inInputShareable = true;//if system low ram，system will auto recycle
				Bitmap btp = BitmapFactory.decodeStream(is, null, opts);
				ques_head.setImageBitmap(btp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		/*获取设置展示给用户的昵称*/
		TextView mengmengda=(TextView)findViewById(R.id.tv_meng);
		// A null nickname leaves the text the layout already holds.
		String headName = Tools.getTagString(mContext, "headName");
		if (headName != null) {
			mengmengda.setText(headName);
		}

		if(MyApplication.isNetworkReady()){
			/*向服务器发起Post请求*/
			postData();
		}else{
			ToolToast.showShort("没有网络搜不到题目哦");
			noAnswer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets isList back to true so that polling can run again after the next onResume; not when
		// the screen is finishing, where the back handler has stopped polling for good.
		if (!isFinishing()) {
			isList=true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling: a result that arrives after this does not post again.
		isList=false;
	}
	/**
	 * 向服务器发起请求
	 */
	public void postData() {
		String encryptedString;

		// The submit key is derived from ID and CO_KEY, so it is the same for every upload.
		encryptedString = new MicoEncrypt().getEncrypt(ID, CO_KEY);

		Logger.info("encryptedString:"+encryptedString);

		// bitmap comes from the crop file decoded in onResume. If that file was missing, bitmap is
		// null: there is no photo to search, so the no-answer image is shown.
		if (bitmap == null) {
			noAnswer.setVisibility(View.VISIBLE);
			return;
		}
		// Each search counts its own result polls from 0.
		pollCount = 0;
		// The downsampled bitmap is encoded again as JPEG at quality 100 before upload.
		byte[] image=getBitmapByte(bitmap);// 获取上面捕获的bitmap对象转换成byte[]

		// The same client is passed to postTwo and used for every result poll.
		final AsyncHttpClient client = new AsyncHttpClient();

		String url = Tag.PARTNER_SEARCH_URL;

		final RequestParams params = new RequestParams();
		params.put("co_id", CO_ID);
		params.put("id", ID);
		params.put(SUBMIT_KEY, encryptedString);
		params.put("image_name", IMAGES_NAME);//拍照上传此处固定填写：rkjqwje.jpg
		params.put(PIC, new ByteArrayInputStream(image));//拍照图片
		params.put("image_description", "");//拍照时，此处固定填写为空

		client.post(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				Logger.info("post提交的请求表单1：params:"+params.toString());
				Logger.info("服务器返回的结果1：responseBody:" + new String(responseBody));
				Gson gs = new Gson();
				// The image_search_id from the upload response keys the result request and every
				// retry.
				PersonO upd = gs.fromJson(new String(responseBody), PersonO.class);
				String image_search_id= upd.getResult().getImage_search_id();
				Logger.info("suc:image_search_id" + image_search_id);
				postTwo(client,image_search_id);//post提交第二次，获取搜题结果
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// Message 0 hides the bar and text, so a failed upload ends the screen's waiting
				// state.
				noAnswer.setVisibility(View.VISIBLE);
				handle.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * POST提交，获取搜题结果
	 *
	 */
	private void postTwo(final AsyncHttpClient client,final String image_search_id) {
		// The result key depends on the search id, so it is computed once per postTwo call and the
		// same for each retry.
		String encryptedString_Two = new MicoEncrypt().getEncrypt(image_search_id, CO_KEY);
		String url_Two = Tag.PARTNER_RESULT_URL; //第二次获取结果URL
		final RequestParams paramsO= new RequestParams();
		paramsO.put("co_id", CO_ID);
		paramsO.put("id", ID);
		paramsO.put("image_search_ids", image_search_id);
		paramsO.put("get_result_key", encryptedString_Two);

		client.post(url_Two, paramsO, new AsyncHttpResponseHandler() {
			private boolean has_result;
			private boolean alert;

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				Logger.info("post提交的请求表单2：paramsO:"+paramsO.toString());
				Logger.info("服务器返回的结果2：responseBody:" + new String(responseBody));

				Gson gs = new Gson();
				// Only the first entry of the result list is read, through getPerson.
				PersonT upd = gs.fromJson(new String(responseBody), PersonT.class);
				String answer_html_content = getPerson(upd).getAnswer_html_content();
				int is_figured_out=getPerson(upd).getIs_figured_out();
				String subject=getPerson(upd).getSubject();
				String knowledge_point=getPerson(upd).getKnowledge_point();
				String grade=getPerson(upd).getGrade();
				String qAbstract=getPerson(upd).getAbstract();
				Logger.info("qAbstract:"+qAbstract);

				// is_figured_out is always stored; the answer fields are stored only when it is 1
				// and set to empty strings otherwise, so an earlier answer is not left in storage.
				Tools.setTagInt(mContext, "is_figured_out", is_figured_out);

				/*is_figured_out为1时存储答案相关值到本地，否则清空*/
				if (is_figured_out == 1) {
					Tools.setTagString(mContext, "afanti", answer_html_content);
					Tools.setTagString(mContext, "afanti_subject", subject);
					Tools.setTagString(mContext, "knowledge_point", knowledge_point);
					Tools.setTagString(mContext, "grade", grade);
				} else {
					Tools.setTagString(mContext, "afanti", "");
					Tools.setTagString(mContext, "afanti_subject", "");
					Tools.setTagString(mContext, "knowledge_point", "");
					Tools.setTagString(mContext, "grade", "");
				}

				/*根据isList判断队出现进度条和停止进度条，以及刷新文本数据控件*/
				if (isList) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							pollCount = pollCount + 1;
							// Polling continues with one more request per successful response
							// while isList is true. pollCount counts the responses that scheduled a
							// retry. The retry is sent before the stop checks below, so one
							// request may still be in flight after polling ends.
							postTwo(client, image_search_id);//再次调用自己:递归调用

						}
					});
				}

				// Thirty retries without an answer give up: with isList false no further retry is
				// scheduled, the no-answer image is shown and message 0 hides the bar.
				if (pollCount == 30) {//搜题结果超过30次查询不到，就停止进度条，显示返回的图片（展示无网络时候的图片）
					isList = false;//此处置false的情况下，调用postTwo方法后不能在继续循环下去
					noAnswer.setVisibility(View.VISIBLE);
					handle.sendEmptyMessage(0);
					has_result = false;
					alert = false;
					Logger.info("count次数:" + pollCount);

				} else {//在小于30次的之前只要返回的数据不为空，则直接显示答案
					// Any non-empty answer before that limit stops polling and renders the HTML.
					if(answer_html_content != null && !answer_html_content.isEmpty()) {

						isList=false;
						Logger.info("answer_html_content:不为空:"+answer_html_content);
						// The HTML is loaded as a string with about:blank as its base URL.
						wView.loadDataWithBaseURL("about:blank", answer_html_content, "text/html", "utf-8", "about:blank");
						handle.sendEmptyMessage(0);
						has_result = true;
						alert = true;
						Logger.info("count不为空:"+pollCount);
					}
				}

				Long Lid = Long.parseLong(image_search_id);
			}

			private PersonT.Result getPerson(PersonT upd) {
				return upd.getResult().get(0);
			}

			// A failure ends polling there: the no-answer image is shown and the bar hidden.
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				noAnswer.setVisibility(View.VISIBLE);
				handle.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 把bitmap对象转换成byte[]
	 * @param bitmap 传入正在预览的bitmap对象
	 * @return byte[] 返回转换好的byte[]
	 */
	public byte[] getBitmapByte(Bitmap bitmap){
		// out is replaced on each call; the returned array holds the whole compressed JPEG.
		out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * 圆角矩形进度条初始化和运行
	 */
	private void rectangleProgressBarInit() {
		// The thread runs 20 steps of 500 ms: count becomes 5, 10 and so on up to 100, steps 1 to
		// 19 send message 1 so the bar reaches 95, and step 20 sends message 0, hiding the bar
		// after about ten seconds.
		rectangleProgressBar.setMax(100);
		rectangleProgressBar.setProgress(0);
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 20; i++) {
					count = (i + 1) * 5;
					SystemClock.sleep(500);

					if (i == 19) {
						handle.sendEmptyMessage(0);
						break;
					}
					handle.sendEmptyMessage(1);
				}
			}
		});
		myThread.start();
	}

	/**重新加载数据 */
	public void restartProgress() {
		// Each call starts a new progress thread; count is reset so the bar starts from 0.
		count = 0;
		rectangleProgressBar.setVisibility(View.VISIBLE);
		rectangleProgressBarInit();
	}

	/*回退按钮*/
	public void backCamera() {

		// Returns to the main screen with a slide, and clears isList so no further poll is
		// scheduled before the screen finishes.
		Intent myIntent = new Intent();
		myIntent.setClass(this, NMainActivity.class);
		startActivity(myIntent);

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		isList=false;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下键盘上返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key repeats backCamera's steps, then still passes the event to the default
			// handling.
			Intent myIntent = new Intent();
			myIntent.setClass(this, NMainActivity.class);
			startActivity(myIntent);

			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			isList=false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other views ignore the click.
		switch (v.getId()) {
			case R.id.iv_back_camera:
				backCamera();
				break;
		}
	}
}
