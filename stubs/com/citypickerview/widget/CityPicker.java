// Stand-in for the CityPicker library: a bottom popup with province, city and district wheels over assets/citypicker_data.json.
package com.citypickerview.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityPicker {

	public interface OnCityItemClickListener {
		void onSelected(String... citySelected);

		void onCancel();
	}

	public static class Builder {
		private final Context context;
		private int textSize = 18;
		private int textColor = Color.BLACK;
		private String titleTextColor = "#000000";
		private int backgroundPop = 0xa0000000;
		private String province;
		private String city;
		private String district;
		private boolean provinceCyclic = true;
		private boolean cityCyclic = true;
		private boolean districtCyclic = true;
		private int itemPadding = 5;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder textSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder titleTextColor(String titleTextColor) {
			this.titleTextColor = titleTextColor;
			return this;
		}

		public Builder backgroundPop(int backgroundPop) {
			this.backgroundPop = backgroundPop;
			return this;
		}

		public Builder province(String province) {
			this.province = province;
			return this;
		}

		public Builder city(String city) {
			this.city = city;
			return this;
		}

		public Builder district(String district) {
			this.district = district;
			return this;
		}

		public Builder textColor(int textColor) {
			this.textColor = textColor;
			return this;
		}

		public Builder provinceCyclic(boolean cyclic) {
			this.provinceCyclic = cyclic;
			return this;
		}

		public Builder cityCyclic(boolean cyclic) {
			this.cityCyclic = cyclic;
			return this;
		}

		public Builder districtCyclic(boolean cyclic) {
			this.districtCyclic = cyclic;
			return this;
		}

		/**
		 * This stub ignores the count and always returns the builder, unlike the CityPicker
		 * library, whose wheels show that many items.
		 */
		public Builder visibleItemsCount(int count) {
			return this;
		}

		public Builder itemPadding(int itemPadding) {
			this.itemPadding = itemPadding;
			return this;
		}

		public CityPicker build() {
			return new CityPicker(this);
		}
	}

	private final Builder builder;
	private final JSONArray provinces;
	private final PopupWindow popup;
	private final NumberPicker provincePicker;
	private final NumberPicker cityPicker;
	private final NumberPicker districtPicker;
	private OnCityItemClickListener listener;

	private CityPicker(Builder b) {
		builder = b;
		Context context = b.context;
		provinces = loadData(context);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		LinearLayout title = new LinearLayout(context);
		TextView cancel = titleText(context, "取消");
		TextView name = titleText(context, "选择地区");
		name.setGravity(Gravity.CENTER);
		TextView confirm = titleText(context, "确定");
		title.addView(cancel);
		title.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		title.addView(confirm);
		panel.addView(title);

		LinearLayout wheels = new LinearLayout(context);
		provincePicker = addPicker(wheels);
		cityPicker = addPicker(wheels);
		districtPicker = addPicker(wheels);
		panel.addView(wheels);

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(b.backgroundPop);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		JSONArray names = new JSONArray();
		for (int i = 0; i < provinces.length(); i++) {
			names.put(provinces.optJSONObject(i).optString("name"));
		}
		fill(provincePicker, names, b.province, b.provinceCyclic);
		fillCities(b.city, b.district);

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCities(null, null);
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillDistricts(null);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (listener != null) {
					listener.onSelected(selected(provincePicker), selected(cityPicker), selected(districtPicker));
				}
			}
		});
	}

	public void setOnCityItemClickListener(OnCityItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (!popup.isShowing()) {
			popup.showAtLocation(((Activity) builder.context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public void hide() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	private JSONArray loadData(Context context) {
		try {
			InputStream in = context.getAssets().open("citypicker_data.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private TextView titleText(Context context, String text) {
		TextView view = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setText(text);
		view.setTextSize(16);
		view.setTextColor(Color.parseColor(builder.titleTextColor));
		return view;
	}

	private NumberPicker addPicker(LinearLayout parent) {
		NumberPicker picker = new NumberPicker(parent.getContext());
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setPadding(builder.itemPadding, 0, builder.itemPadding, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			picker.setTextColor(builder.textColor);
			picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.textSize,
					parent.getResources().getDisplayMetrics()));
		}
		parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void fill(NumberPicker picker, JSONArray names, String start, boolean cyclic) {
		String[] values = new String[Math.max(names.length(), 1)];
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] = names.optString(i, "");
			if (values[i].equals(start)) {
				index = i;
			}
		}
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setWrapSelectorWheel(cyclic);
		picker.setValue(index);
	}

	private void fillCities(String city, String district) {
		JSONArray cities = provinces.optJSONObject(provincePicker.getValue()).optJSONArray("cities");
		JSONArray names = new JSONArray();
		for (int i = 0; i < cities.length(); i++) {
			names.put(cities.optJSONObject(i).optString("name"));
		}
		fill(cityPicker, names, city, builder.cityCyclic);
		fillDistricts(district);
	}

	private void fillDistricts(String district) {
		JSONObject province = provinces.optJSONObject(provincePicker.getValue());
		JSONObject city = province.optJSONArray("cities").optJSONObject(cityPicker.getValue());
		fill(districtPicker, city.optJSONArray("districts"), district, builder.districtCyclic);
	}

	private String selected(NumberPicker picker) {
		return picker.getDisplayedValues()[picker.getValue()];
	}
}
