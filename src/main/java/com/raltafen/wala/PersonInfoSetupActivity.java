/*
 * A profile-setup screen where the user chooses a region, a birth date and a sex, then saves them
 * through the member-update service. The region dialog and the date dialog keep their picks in
 * temporary fields, and those are copied to the committed fields only when the user confirms.
 * UpdateMemberInfo reads the committed fields, plus whether the area and age labels have text, to
 * build the request. On success it opens PersonHeadSetupActivity for a result, and when that
 * returns RESULT_OK this screen finishes too.
 */
package com.raltafen.wala;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.AreaDf;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PersonInfoSetupActivity extends BaseActivity {

	Button btnNext;
	RelativeLayout layoutArea, layoutAge, layoutConstellation;
	TextView tvArea, tvAge, tvConstellation;

	/**
	 * Committed region as indexes into AreaDf.Provinces and AreaDf.Citys; these start values are
	 * used both for the first city list in initData and for the first dialog selection.
	 */
	int mProvinceIndex = 8;
	int mCityIndex = 4;

	/**
	 * Spinner picks held until the area dialog is confirmed; cancelling leaves the committed
	 * indexes unchanged.
	 */
	int mTempProvinceIndex = 0;
	int mTempCityIndex = 0;

	/**
	 * Today's date, captured once in initView, which the birth-date dialog uses to reject future
	 * dates.
	 */
	private int nowDateYear;
	private int nowDateMonth;
	private int nowDateDay;
	/**
	 * Date picker values held until confirm, reset to the committed date each time the dialog
	 * opens.
	 */
	private int TempYear;
	private int TempMonth;
	private int TempDay;

	/**
	 * Committed birth date, defaulting to 1990-01-01; the month is zero-based, as in Calendar and
	 * DatePicker.
	 */
	int mYear, mMonth, mDayOfMonth;

	Spinner spProvinces, spCitys;
	ArrayList<String> arrProvices;
	ArrayList<String> arrCitys;
	ArrayAdapter<String> AdapterPrivince;
	ArrayAdapter<String> AdapterCitys;

	RadioGroup radioGroup;
	RadioButton radioBtnBoy, radioBtnGirl;

	private Calendar calendar; // 日历类

	// 跳转到“上传头像”Activity的请求码
	public static final int HEAD_SETUP_REQUEST_CODE = 1;
	
	SignAndCollection result = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_setup);

		initView();
		initData();
	}

	private void initView() {

		// 初始化日历类并赋值
		calendar = Calendar.getInstance();
		nowDateYear = calendar.get(Calendar.YEAR);
		nowDateMonth = calendar.get(Calendar.MONTH);
		nowDateDay = calendar.get(Calendar.DATE);

		mYear = 1990;
		mMonth = 0;
		mDayOfMonth = 1;

		tvArea = (TextView) findViewById(R.id.tv_person_area_content);
		tvAge = (TextView) findViewById(R.id.tv_person_age_content);
		tvConstellation = (TextView) findViewById(R.id.tv_person_constellation_content);

		// 性别
		radioGroup = (RadioGroup) findViewById(R.id.rdSex);
		radioBtnBoy = (RadioButton) findViewById(R.id.rbBoy);
		radioBtnGirl = (RadioButton) findViewById(R.id.rbGril);

		// Keeps the two buttons mutually exclusive by checking one and clearing the other.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == R.id.rbBoy) {
							radioBtnBoy.setChecked(true);
							radioBtnGirl.setChecked(false);
						} else if (checkedId == R.id.rbGril) {
							radioBtnBoy.setChecked(false);
							radioBtnGirl.setChecked(true);
						}
					}
				});

		// 下一步
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No field is required; the task sends only the parts that have been filled.
				new UpdateMemberInfo().execute();
			}
		});

		// 地区
		layoutArea = (RelativeLayout) findViewById(R.id.layout_person_area);
		layoutArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetAreaDialog();
			}
		});

		// 年龄
		layoutAge = (RelativeLayout) findViewById(R.id.layout_person_age);
		layoutAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetAgeDialog();
			}
		});
		// 星座
		layoutConstellation = (RelativeLayout) findViewById(R.id.layout_person_constellation);
		layoutConstellation.setOnClickListener(new View.OnClickListener() {

			// The constellation is derived from the birth date in showSetAgeDialog, so tapping
			// this row does nothing.
			@Override
			public void onClick(View v) {
				
			}
		});

	}

	/**
	 * Builds the region picker with a province spinner driving the city spinner; both adapters
	 * wrap the shared arrProvices and arrCitys lists.
	 */
	private void showSetAreaDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择所在地");

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.area_choose, null);
		builder.setView(view);

		spProvinces = (Spinner) view.findViewById(R.id.spinner_province);
		spCitys = (Spinner) view.findViewById(R.id.spinner_citys);

		// 设置适配器
		AdapterPrivince = new ArrayAdapter<String>(this,
				R.layout.spinner_item, arrProvices);
		AdapterCitys = new ArrayAdapter<String>(this, R.layout.spinner_item,
				arrCitys);

		spProvinces.setAdapter(AdapterPrivince);
		spCitys.setAdapter(AdapterCitys);

		// Opens at the committed region so that reopening the dialog shows the previous choice.
		spProvinces.setSelection(mProvinceIndex);
		spCitys.setSelection(mCityIndex);

		// 设置提示内容
		spProvinces.setPrompt("请选择省份直辖市");
		spCitys.setPrompt("请选择区县");

		// 省份改变事件
		spProvinces
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// For an ArrayAdapter the row id equals the position, so arg3 can serve as
						// the array index; the city list is refilled in place and the adapter is
						// notified.
						mTempProvinceIndex = (int) arg3;
						initCitys(mTempProvinceIndex);
						AdapterCitys.notifyDataSetChanged();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// 城市改变事件
		spCitys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mTempCityIndex = (int) arg3;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 确定事件
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only confirming copies the temporary indexes into the committed ones
						// used by setArea and the upload.
						mProvinceIndex = mTempProvinceIndex;
						mCityIndex = mTempCityIndex;

						setArea();

					}
				});

		builder.setNegativeButton(R.string.cancle, null);
		final AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Column 1 of the AreaDf entries is the display text, while the upload sends column 0.
	 */
	protected void setArea() {

		String areaP = AreaDf.Provinces[mProvinceIndex][1];
		String areaC = AreaDf.Citys[mProvinceIndex][mCityIndex][1];
		tvArea.setText(areaP + " " + areaC);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen until the flow ends through
		// onActivityResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showSetAgeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择出生日期");

		DatePicker dp = new DatePicker(this);

		// The temporary fields are seeded so that confirming without touching the picker keeps the
		// committed date.
		TempYear = mYear;
		TempMonth = mMonth;
		TempDay = mDayOfMonth;

		dp.init(mYear, mMonth, mDayOfMonth,
				new DatePicker.OnDateChangedListener() {

					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						TempYear = year;
						TempMonth = monthOfYear;
						TempDay = dayOfMonth;
					}
				});
		builder.setView(dp);

		// 确定事件
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 出生日期不能晚于今天
						if (TempYear > nowDateYear
								|| (TempYear == nowDateYear && (TempMonth > nowDateMonth
										|| (TempMonth == nowDateMonth && TempDay > nowDateDay)))) {
							return;
						}

						mYear = TempYear;
						mMonth = TempMonth;
						// Converts to a one-based month for the text: a picked 15 March 1990 has
						// mMonth 2 and gives "1990-3-15".
						int nextMonth = mMonth + 1;
						mDayOfMonth = TempDay;

						tvAge.setText(getAgeFromBirthday(mYear + "-"
								+ nextMonth + "-" + mDayOfMonth));

						// The constellation is refreshed together with the age from the same
						// confirmed date.
						tvConstellation.setText(StringUtils
								.MonthDay2Constellation(nextMonth, mDayOfMonth));
					}
				});

		builder.setNegativeButton(R.string.cancle, null);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 上传头像成功，关闭当前Activity
		if (requestCode == HEAD_SETUP_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			finish();
		}
	}

	private void initData() {
		// 初始化选择的数据
		arrProvices = new ArrayList<String>();
		arrCitys = new ArrayList<String>();

		// Provinces are listed once, in AreaDf order, so a spinner position matches a province
		// index.
		for (int i = 0; i < AreaDf.Provinces.length; i++) {
			arrProvices.add(AreaDf.Provinces[i][1]);
		}

		initCitys(mProvinceIndex);

	}

	/**
	 * The parameter shadows the field of the same name, so the list is rebuilt for whichever
	 * province is passed, without changing the committed index.
	 */
	private void initCitys(int mProvinceIndex) {
		arrCitys.clear();
		for (int i = 0; i < AreaDf.Citys[mProvinceIndex].length; i++) {
			arrCitys.add(AreaDf.Citys[mProvinceIndex][i][1]);
		}

	}
	
	
	class UpdateMemberInfo extends AsyncTask<String, Void, Integer> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(PersonInfoSetupActivity.this,
					getString(R.string.load_title),
					getString(R.string.load_message));
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata = new HashMap<String, String>();
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();

			postdata.put("key", "APP_KEY_PLACEHOLDER");
			postdata.put("encryptCode",
					StringUtils.md5("APP_SECRET_PLACEHOLDER"));
			postdata.put("memberEncode",
							(String) app.session.get("memberEncode"));
			postdata.put("tag", "bar");
			
			// Area codes are sent only after a region has been confirmed, which is when tvArea
			// gets its text.
			if (StringUtils.isNotEmpty(tvArea.getText().toString())) {
				postdata.put("provincecode", AreaDf.Provinces[mProvinceIndex][0]);
				// For provinces accepted by isBigPrivince the province code doubles as citycode
				// and the city entry's code goes in countycode; for others the city entry's code
				// is the citycode.
				if (AreaDf.isBigPrivince(mProvinceIndex)) {
					postdata.put("citycode", AreaDf.Provinces[mProvinceIndex][0]);
					postdata.put("countycode", AreaDf.Citys[mProvinceIndex][mCityIndex][0]);
				} else {
					postdata.put("citycode", AreaDf.Citys[mProvinceIndex][mCityIndex][0]);
				}
			}
			
			int nextMonth = mMonth + 1;
			// The birthday is sent only once the age label has been set by a confirmed date, using
			// the same one-based format as the label.
			if (StringUtils.isNotEmpty(tvAge.getText().toString())) {
				postdata.put("birthday", mYear + "-"+ nextMonth + "-" + mDayOfMonth);
			}
			
			// Sex is always sent, so leaving neither button checked sends "女".
			if (radioBtnBoy.isChecked()) {
				postdata.put("sex", "男");
			}else {
				postdata.put("sex", "女");
			}
			
			postdata = (HashMap<String, String>) CommHttpClientUtil
					.ParserParams(postdata);
			try {
				httpUtil.makeHTTPRequest(
						"https://api.service.example/api/common/updateMemberInfo.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										result = serializer.read(SignAndCollection.class,response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);

				if (result.error != null) {
					throw new IOException();
				}else {
					Utils.Log("", "信息保存成功");
				}

			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// Success moves on to the picture step instead of finishing; onActivityResult closes
			// this screen afterwards.
			if (result == 1) {
				Intent intent = new Intent(PersonInfoSetupActivity.this,
						PersonHeadSetupActivity.class);
				startActivityForResult(intent, HEAD_SETUP_REQUEST_CODE);
				
				} else {
				showToast("上传信息失败");
			}
		}
	}
	

}
