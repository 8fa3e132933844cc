/*
 * Binds one list row per ImgKeyParts entry: the marked homework image, its source date,
 * knowledge-point and wrong-reason tags, a nested list of teaching videos and a practice preview.
 * Two per-row lists, isCheckEyes and isRefactorList, are created in the constructor with one slot
 * per entry. They keep row state outside the recycled views: getView reads them, and the eye
 * button writes isCheckEyes and then calls notifyDataSetChanged. Taps on the image, a video or the
 * practice area start AssignmentDetailsFullActivity, LearnVideoActivity or PracticeActivity, and
 * activityType decides which extra flags are set on Constants.
 */
package com.kk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kk.bean.ImgKeyParts;
import com.kk.bean.Lessons;
import com.kk.bean.Pages;
import com.kk.bean.Questions;
import com.kk.chart.AssignmentDetailsFullActivity;
import com.kk.chart.LearnVideoActivity;
import com.kk.chart.PracticeActivity;
import com.obrefen.navier.MyApplication;
import com.kk.utils.Constants;
import com.kk.utils.ConvertUtils;
import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.kk.view.ImageLayout;
import com.kk.view.NoScrollListView;
import com.kk.view.banner.DisplayUtil;
import com.obrefen.navier.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 重难点
 *
 */
public class DifficultyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Passed to setPoints for every row; nothing in this class changes it from 0.
	 */
	private int orderId = 0;
	/**
	 * Rebuilt in each getView call: formatter1 parses the entry's yyyy-MM-dd homework date and
	 * formatter2 reprints it as MM-dd.
	 */
	private SimpleDateFormat formatter1;
	private SimpleDateFormat formatter2;
	// 1 = eyes on, 2 = eyes off
	private List<Integer> isCheckEyes;
	// -1 = no practice result yet
	public List<Integer> isRefactorList;
	/**
	 * Passed through unchanged to ImageLayout.setPoints for each row.
	 */
	private int userId;

	private ArrayList<ImgKeyParts> imgKeyParts;
	/**
	 * Given to each row's ImageLayout and to the full-screen intent only when activityType is 3.
	 */
	private String wrongTitleTime;
	/**
	 * Chooses extra behavior. A value of 2 sets Constants.reportDetails when the image is opened,
	 * and 3 marks the image layout and forwards wrongTitleTime; other values add nothing beyond
	 * the common extras.
	 */
	private int activityType;
	/**
	 * Replaced on each bind of a row that has lessons, so it refers only to the adapter of the
	 * most recently bound row.
	 */
	private TeachingVideoAdapter teachingVideoAdapter;

	public DifficultyAdapter(Context context, int userId, String wrongTitleTime, int activityType,
							 ArrayList<ImgKeyParts> imgKeyParts) {
		this.mContext = context;
		this.userId = userId;
		this.wrongTitleTime = wrongTitleTime;
		this.activityType = activityType;
		mInflater = LayoutInflater.from(context);
		screenWidth = DisplayUtil.getMobileWidth(mContext);
		screenHeight = DisplayUtil.getMobileHeight(mContext);
		this.imgKeyParts = imgKeyParts;
		isCheckEyes = new ArrayList<Integer>();
		isRefactorList = new ArrayList<>();
		// Every row starts with eyes on (1) and no practice result (-1). Both lists must stay the
		// same length as imgKeyParts, because getView indexes them by position.
		for (int i = 0; i < imgKeyParts.size(); i++) {
			isCheckEyes.add(1);
			isRefactorList.add(-1);
		}
	}

	@Override
	public int getCount() {
		return imgKeyParts == null ? 0 : imgKeyParts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ImgKeyParts entry; callers that need the data must
		// index imgKeyParts.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tv_index_topic;// 重难点 第几题
		TextView tv_topic_prompt;// 重难点 第几题 提示 见于。。。作业
		TextView tv_knowledge_point;// 重难点 知识点标签
		TextView tv_knowledge_point1;
		TextView tv_wrong_point;// 重难点 出错原因标签 标签
		TextView tv_wrong_point1;
		ImageLayout iv_knowledge_details;// 重难点 作业图片显示布局控件
		RelativeLayout rl_check_esye;// 重难点 作业图片眼睛按钮
		ImageView iv_check_eyes;// 重难点 作业图片眼睛

		NoScrollListView listview_learn_video;
		RelativeLayout rl_exercise_view;// 重难点 巩固练习布局
		TextView tv_exercise_text;
		ImageView iv_exercise_icon;
		TextView tv_exercise_count;
		ImageView iv_exercise_icon1;
		RelativeLayout rl_coach_title;
		TextView tv_learn_title;
		LinearLayout ll_exercise_title;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Inflation and child lookup happen only for a fresh view; a recycled view reuses its
		// tagged holder. Every field below must therefore be reset on each bind, or it keeps the
		// previous row's content.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.
					homework_details_difficulty_item, null);
			holder = new ViewHolder();
			holder.tv_index_topic = (TextView) convertView
					.findViewById(R.id.tv_index_topic);
			holder.tv_topic_prompt = (TextView) convertView
					.findViewById(R.id.tv_topic_prompt);
			holder.tv_knowledge_point = (TextView) convertView
					.findViewById(R.id.tv_knowledge_point);
			holder.tv_knowledge_point1 = (TextView) convertView
					.findViewById(R.id.tv_knowledge_point1);
			holder.tv_wrong_point = (TextView) convertView
					.findViewById(R.id.tv_wrong_point);
			holder.tv_wrong_point1 = (TextView) convertView
					.findViewById(R.id.tv_wrong_point1);
			holder.iv_knowledge_details = (ImageLayout) convertView
					.findViewById(R.id.iv_knowledge_details);
			holder.rl_check_esye = (RelativeLayout) convertView
					.findViewById(R.id.rl_check_esye);
			holder.iv_check_eyes = (ImageView) convertView
					.findViewById(R.id.iv_check_eyes);

			holder.listview_learn_video = (NoScrollListView) convertView
					.findViewById(R.id.listview_learn_video);
			holder.rl_exercise_view = (RelativeLayout) convertView
					.findViewById(R.id.rl_exercise_view);
			holder.tv_exercise_text = (TextView) convertView
					.findViewById(R.id.tv_exercise_text);
			holder.iv_exercise_icon = (ImageView) convertView
					.findViewById(R.id.iv_exercise_icon);
			holder.iv_exercise_icon1 = (ImageView) convertView
					.findViewById(R.id.iv_exercise_icon1);
			holder.tv_exercise_count = (TextView) convertView
					.findViewById(R.id.tv_exercise_count);
			holder.rl_coach_title = (RelativeLayout) convertView
					.findViewById(R.id.rl_coach_title);
			holder.tv_learn_title = (TextView) convertView
					.findViewById(R.id.tv_learn_title);
			holder.ll_exercise_title = (LinearLayout) convertView
					.findViewById(R.id.ll_exercise_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImgKeyParts imgKeyPart = imgKeyParts.get(position);

		// The row number is one-based: position 0 shows as question 1.
		holder.tv_index_topic.setText("第 " + (position + 1) + " 题");
		// Any exception from drawing marks or the background is printed, and the row still fills
		// in its text parts.
		try {
			holder.iv_knowledge_details.setPoints(imgKeyPart.
							getMarks(),
					imgKeyPart.getFuheRecords(), userId, orderId);

			// Scales the image to the full screen width while keeping its aspect ratio. For
			// example, a 540x800 image on a 1080-pixel-wide screen gives 1080/540*800 = 1600; the
			// float cast keeps non-integer ratios.
			int imageHeight = (int) ((((float) screenWidth) / imgKeyPart
					.getWidth())
					* (imgKeyPart.getHeight()));
			holder.iv_knowledge_details.setImgBg(screenWidth,
					imageHeight, imgKeyPart.getUrl(),
					isCheckEyes.get(position));
			// The eye icon follows the row's state, because views are recycled.
			holder.iv_check_eyes.setImageDrawable(mContext.getResources().getDrawable(
					isCheckEyes.get(position) == 1 ? R.drawable.eyes_on_gray : R.drawable.eyes_off_gray));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If parsing fails, the prompt keeps whatever text the view already had.
		formatter1 = new SimpleDateFormat("yyyy-MM-dd");
		formatter2 = new SimpleDateFormat("MM-dd");
		try {
			Date date = formatter1.parse(imgKeyPart.getHomeworkDate());
			holder.tv_topic_prompt.setText("(见于 " + formatter2.format(date)
					+ " 作业)");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Joins knowledge-point names with "、" after a "# " prefix, with no separator after the
		// last. Names A, B, C give "# A、B、C"; an empty list gives just "# ".
		StringBuffer sb = new StringBuffer();
		sb.append("# ");
		for (int i = 0; i < imgKeyPart.getKeyNotes().size(); i++) {

			if (i == (imgKeyPart.getKeyNotes()
					.size() - 1)) {
				sb.append(imgKeyPart.getKeyNotes().get(i).getName());
			} else {
				sb.append(imgKeyPart.getKeyNotes().get(i)
						.getName() + "、");
			}

		}
		holder.tv_knowledge_point1.setText(sb.toString());
		// Wrong reasons are joined the same way, from getWhy.
		StringBuffer sbWrong = new StringBuffer();
		sbWrong.append("# ");
		for (int i = 0; i < imgKeyPart.getWrongWhys().size(); i++) {

			if (i == (imgKeyPart.getWrongWhys()
					.size() - 1)) {
				sbWrong.append(imgKeyPart.getWrongWhys().get(i)
						.getWhy());
			} else {
				sbWrong.append(imgKeyPart.getWrongWhys().get(i)
						.getWhy() + "、");
			}

		}
		holder.tv_wrong_point1.setText(sbWrong.toString());

		// These are set only when activityType is 3 and are not reset for other types.
		if (activityType == 3) {
			holder.iv_knowledge_details.wrongTitleFlag = 2;
			holder.iv_knowledge_details.wrongTitleTime = wrongTitleTime;
		}

		holder.iv_knowledge_details
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// v is the clicked ImageLayout itself, since findViewById matches a view's
						// own id, so its voice playback is released before the screen changes.
						ImageLayout iv_knowledge_details = (ImageLayout) v
								.findViewById(R.id.iv_knowledge_details);
						if (iv_knowledge_details != null) {
							iv_knowledge_details.voiceRelease();
						}
						// Copies the entry's image fields into a Pages object, which the
						// full-screen activity receives as the "homeworkPage" extra; orderId 0
						// selects full-screen mode.
						Pages homeworkPage = new Pages();
						ImgKeyParts imgKeyPart = imgKeyParts.get(position);

						homeworkPage.setId(imgKeyPart.getId());
						homeworkPage.setWidth(imgKeyPart.getWidth());
						homeworkPage.setHeight(imgKeyPart.getHeight());
						homeworkPage.setUrl(imgKeyPart.getUrl());
						homeworkPage.setMarks(imgKeyPart.getMarks());
						homeworkPage.setAddTime(imgKeyPart.getAddTime());
						homeworkPage.setFuheRecords(imgKeyPart.getFuheRecords());
						Intent intentFull = new Intent(mContext, AssignmentDetailsFullActivity.class);
						intentFull.putExtra("homeworkPage", homeworkPage);
						intentFull.putExtra("orderId", 0);// 全屏
						intentFull.putExtra("homeworkPage", homeworkPage);

						if (activityType == 2) {
							Constants.reportDetails = true;
						} else if (activityType == 3) {
							intentFull.putExtra("wrongTitleTime", wrongTitleTime);
							Constants.wrongTitleFlag = true;
						}
						mContext.startActivity(intentFull);
						((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				});

		holder.rl_check_esye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the row's eye state between 1 and 2 and updates the icon right away; the
				// stored value is what later binds read.
				int indexEyes;
				if (isCheckEyes.get(position) == 1) {
					indexEyes = 2;
					holder.iv_check_eyes.setImageDrawable(mContext.
							getResources().getDrawable(R.drawable.eyes_off_gray));
				} else {
					indexEyes = 1;
					holder.iv_check_eyes.setImageDrawable(mContext.
							getResources().getDrawable(R.drawable.eyes_on_gray));
				}
				// Replacing the slot in place keeps the list length equal to the row count.
				isCheckEyes.remove(position);
				isCheckEyes.add(position, indexEyes);
				// Rebinding redraws the row and passes the new state to setImgBg.
				notifyDataSetChanged();
			}
		});

		ArrayList<Lessons> lessonseVideo = imgKeyParts.get(position).getLessons();
		// The coach header starts hidden and is shown below when the row has lessons or questions.
		holder.rl_coach_title.setVisibility(View.GONE);
		if (lessonseVideo != null) {
			// Each bind with a non-null lessons list gives the nested list a fresh adapter over
			// this entry's lessons.
			teachingVideoAdapter = new TeachingVideoAdapter(mContext, imgKeyParts.
					get(position).getLessons());
			holder.listview_learn_video.setAdapter(teachingVideoAdapter);
			teachingVideoAdapter.notifyDataSetChanged();
		}
		if (lessonseVideo != null && lessonseVideo.size() > 0) {
			holder.rl_coach_title.setVisibility(View.VISIBLE);
			holder.tv_learn_title.setVisibility(View.VISIBLE);
		} else {
			holder.tv_learn_title.setVisibility(View.GONE);
		}

		holder.listview_learn_video.setOnItemClickListener(new
																   AdapterView.OnItemClickListener() {

																	   @Override
																	   public void onItemClick(AdapterView<?> parent,
																							   View view, int position, long id) {
																		   // Here position is the tapped lesson's index inside
																		   // the nested list, shadowing the row position.
																		   Lessons lessons = imgKeyPart.
																				   getLessons().get(position);
																		   String first_page = lessons.getFirst_page();
																		   // An empty first_page is treated as a broken video
																		   // and only shows a toast.
																		   if (!first_page.isEmpty()) {
																			   Intent intentLearn = new Intent(mContext, LearnVideoActivity.class);
																			   intentLearn.putExtra("activityType", activityType);
																			   intentLearn.putExtra("videoVid", lessons.getUrl());
																			   intentLearn.putExtra("videoTitle", lessons.getLesson_name());
																			   mContext.startActivity(intentLearn);
																			   ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
																		   } else {
																			   ToolToast.showShort(mContext, "视频异常");
																		   }

																	   }
																   });
		holder.rl_exercise_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Practice opens only when there is at least one question; the row position goes
				// along as indexPosition.
				if (imgKeyPart.getQuestions() != null
						&& imgKeyPart.getQuestions().size() > 0) {
					Constants.isPracticeDataFlag = true;
					Logger.info("practice: ... " + imgKeyPart.isPractice());
					Intent intentPractice = new Intent(mContext, PracticeActivity.class);
					intentPractice.putExtra("activityType", activityType);
					intentPractice.putExtra("indexPosition", position);
					intentPractice.putExtra("questions", imgKeyPart
							.getQuestions());
					intentPractice.putExtra("keyPartId", imgKeyPart.getId());
					intentPractice.putExtra("practice", imgKeyPart.isPractice());
					mContext.startActivity(intentPractice);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					ToolToast.showShort("暂无练习题");
				}
			}
		});

		// Every exercise widget is reset to its default before filling, because the holder may
		// still carry another row's image, text, icon and count.
		holder.ll_exercise_title.setVisibility(View.GONE);
		// Clearing cancels any image load still pending for a previous row on this recycled view.
		Glide.with(MyApplication.getInstance()).clear(holder.iv_exercise_icon);
		holder.iv_exercise_icon.setImageDrawable(mContext.
				getResources().getDrawable(R.drawable.exercise_assignment_icon));
		holder.tv_exercise_text.setText("");
		holder.iv_exercise_icon1.setImageDrawable(mContext.
				getResources().getDrawable(R.drawable.test_pencil));
		holder.tv_exercise_count.setVisibility(View.GONE);
		if (imgKeyPart.getQuestions() != null
				&& imgKeyPart.getQuestions().size() > 0) {
			// Only the first question feeds the preview: its first resource image and its first
			// usable title part.
			Questions questions = imgKeyPart.getQuestions().get(0);
			holder.ll_exercise_title.setVisibility(View.VISIBLE);
			holder.rl_coach_title.setVisibility(View.VISIBLE);
			if (questions.getResources() != null
					&& questions.getResources().size() > 0) {
				String imagUrl = questions.getResources().get(0);
				// Falls back to the default exercise icon if the image load fails.
				RequestOptions options = new RequestOptions()
						.error(mContext.getResources().getDrawable(R.drawable.exercise_assignment_icon));
				Glide.with(MyApplication.getInstance()).load(imagUrl).apply(options).into(holder.iv_exercise_icon);
			}
			List<String> listTitle = ConvertUtils.
					splitTitleToList(questions.getTitle());
			if (listTitle != null && listTitle.size() > 0) {
				// show the first title part that is not a placeholder tag
				for (int i = 0; i < listTitle.size(); i++) {
					if (!listTitle.get(i).equals("<<i>>")
							&& !listTitle.get(i).equals("<<a>>")) {
						holder.tv_exercise_text.setText(listTitle.get(i));
						break;
					}
				}
			}
			// A result of 0 or more replaces the pencil with a medal and shows the result over the
			// question count: 3 of 5 questions gives "3/5". The size check guards positions past
			// the list.
			if (position < isRefactorList.size()
					&& isRefactorList.get(position) >= 0) {
				holder.tv_exercise_count.setVisibility(View.VISIBLE);
				holder.iv_exercise_icon1.setImageDrawable(mContext.
						getResources().getDrawable(R.drawable.exercise_medal));
				holder.tv_exercise_count.setText(isRefactorList.get(position)
						+ "/" + imgKeyPart.getQuestions().size());
			}
		} else {

			// With no questions, an empty model is loaded with the default icon as its error
			// image.
			RequestOptions options = new RequestOptions()
					.error(mContext.getResources().getDrawable(R.drawable.exercise_assignment_icon));
			Glide.with(MyApplication.getInstance()).load("").apply(options).into(holder.iv_exercise_icon);

		}
		return convertView;
	}

}
