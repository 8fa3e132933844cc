/*
 * Shows a splash image fading in, then chooses the next screen when that animation ends. On the
 * first launch it sets the first-run flag and opens NewActivity. On later launches it posts a
 * token login request to Tag.URL with the saved token and uid. It then opens FindDeviceActivity
 * when the server replies with error code 0 or the request fails, and LoginActivity for any other
 * code. Each route finishes this activity, so going back does not return to the splash.
 */
package com.obrefen.navier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.kk.utils.Logger;
import com.kk.utils.Person;
import com.kk.utils.Tag;
import com.kk.utils.Tools;
import com.kk.modmodo.NewActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private ImageView iv_splash = null;
	private Animation alpha_in = null;
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = this;
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		iv_splash.startAnimation(alpha_in);
		alpha_in.setAnimationListener(new Animation.AnimationListener() {
			// The stored token and uid are read once, when this listener is created, not when the
			// animation ends.
			String token =  Tools.getTagString(mContext, "token");
			int uid =  Tools.getTagInt(mContext, "Uid");
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A missing first-run flag defaults to 0, so a fresh install takes the else
				// branch.
				int isFirst = Tools.getTagInt(mContext, Tag.ISFIRST, 0);
				if (isFirst != 0) {
					FinalHttp fh = new FinalHttp();
					JSONObject obj = new JSONObject();
					try{
					obj.put("main_cmd", "userLogin");
					obj.put("sub_cmd", "tokenLogin");
					JSONObject content = new JSONObject();
					content.put("token", token);
					content.put("uid", uid);
					obj.put("content", content);
					obj.put("ver", LoginActivity.VER);
					Logger.info("obj:"+obj);
					fh.postJSON(Tag.URL,
							obj.toString(),
							"application/json; charset=UTF-8",
							new AjaxCallBack<Object>() {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									Person person = new Gson().fromJson(t
											.toString(), Person.class);
									Logger.info("suc:" + person.getError_code());
									// Error code 0 means the token login was accepted; any other
									// code sends the user back to log in.
									if(person.getError_code()==0){
										Intent intent = new Intent(mContext,FindDeviceActivity.class);
										startActivity(intent);
										finish();
									}else{
										Intent i = new Intent(mContext, LoginActivity.class);
										startActivity(i);
										finish();
										}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									// A failed request is not treated as a rejected token, so the
									// user still goes on to FindDeviceActivity.
									Logger.error("fail:" + strMsg);
									Intent intent = new Intent(mContext,FindDeviceActivity.class);
									startActivity(intent);
									finish();
								}
							});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The flag is set to 1 before leaving, so the next launch takes the token
					// login path.
					Tools.setTagInt(mContext, Tag.ISFIRST, 1);
					Intent i = new Intent(mContext, NewActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
	}
}
