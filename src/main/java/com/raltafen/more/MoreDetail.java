/*
 * Lets the signed-in member edit their avatar, sex, area and birthday, and posts the changes to a
 * server. onCreate wires the views first, then initData fills the pickers and labels from the
 * static MoreAccountManagerActivity.member. Each dialog writes its confirmed choice into activity
 * fields: the area indices, the birthday fields, picData and the radio state. The UpdateMemberInfo
 * task reads those fields off the UI thread when Next is pressed, and closes the screen on
 * success. Camera and gallery results come back through onActivityResult, which shows them rounded
 * and stores their hex-encoded bytes in picData.
 */
package com.raltafen.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.AreaDf;
import com.raltafen.util.BitmapUtils;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.xml.model.Member;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 功能：修改用户信息页面<br/>
 * 详细：包括基本资料的修改<br/>
 */
public class MoreDetail extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell which picker
	 * returned.
	 */
	private static final int IMAGE_FROM_CAMERA = 1;
	private static final int IMAGE_FROM_PHOTOS = 2;
	/**
	 * Last bitmap returned by the gallery picker, kept after it has been shown and encoded.
	 */
	public Bitmap photo;

	/** 地域选择变量 */
	Spinner spProvinces, spCitys;
	ArrayAdapter<String> AdapterPrivince, AdapterCitys;
	/** Provinces */
	ArrayList<String> arrProvices;
	/** citys of Privinces */
	ArrayList<String> arrCitys;

	/** 获取系统的时间变量 */
	private Calendar c;
	/**
	 * Today's date, filled in initData, with the month zero-based as in Calendar.MONTH; the
	 * birthday dialog uses it to reject future dates.
	 */
	private int nowDateYear, nowDateMonth, nowDateDay;
	/** 日期选择器中的临时日期 */
	private int TempYear, TempMonth, TempDay;

	/** 地域时间的最终值 */
	TextView tvArea, tvAge;
	TextView tvConstellation;
	RelativeLayout layoutArea, layoutAge, layoutConstellation;

	/** 基本界面抬头 */
	private TextView memberNickName;
	private ImageView memberSex;
	private TextView memberSexText;
	private TextView memberAddress;
	private ImageView memberLogo;
	/** 性别选择 */
	RadioGroup radioGroup;
	RadioButton radioBtnBoy, radioBtnGirl;
	/** 图片的缓存机制 */
	private MImageLoader imageLoader;
	/** 设置指定的地域 */
	int mProvinceIndex = 8;
	/**
	 * Committed indices into AreaDf.Provinces and AreaDf.Citys, used by setArea and the upload.
	 * initData replaces the field defaults, and the area dialog changes them only on confirm.
	 */
	int mCityIndex = 0;
	/** 设置临时的地域 */
	int mTempP = 0;
	/**
	 * Pending spinner choices, copied into the committed indices only when the dialog is
	 * confirmed, so Cancel leaves the area unchanged.
	 */
	int mTempC = 0;
	String Sex = "女";

	/**
	 * Birthday with a zero-based month (0 is January), matching DatePicker and Calendar; 1 is
	 * added whenever it is formatted as text.
	 */
	int mYear;
	int mMonth;
	int mDayOfMonth;

	Button btnNext;

	// 上传图片的十六进制数据
	private String picData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_details);

		imageLoader = new MImageLoader(app);

		// initView must run first, because initData writes into the views it looks up and uses
		// imageLoader, which is created just above.
		initView();
		initData();
	}

	private void initView() {

		tvArea = (TextView) findViewById(R.id.tv_person_area_content);
		tvAge = (TextView) findViewById(R.id.tv_person_age_content);
		tvConstellation = (TextView) findViewById(R.id.tv_person_constellation_content);

		memberNickName = (TextView) findViewById(R.id.detail_name);
		memberSex = (ImageView) findViewById(R.id.detail_sex);
		memberSexText = (TextView) findViewById(R.id.detail_sex_text);
		memberAddress = (TextView) findViewById(R.id.detail_address);

		/** radio 按钮设置checked */
		radioGroup = (RadioGroup) findViewById(R.id.rdSex);
		radioBtnBoy = (RadioButton) findViewById(R.id.rbBoy);
		radioBtnGirl = (RadioButton) findViewById(R.id.rbGril);
		// The radios are set before the listener below is attached, so this does not touch the
		// header sex label; initData sets that label separately.
		if (Member.isBoy(MoreAccountManagerActivity.member.sex)) {
			radioBtnBoy.setChecked(true);
			radioBtnGirl.setChecked(false);
		} else {
			radioBtnBoy.setChecked(false);
			radioBtnGirl.setChecked(true);
		}
		// Keeps the header sex icon and text in step with the radios; the upload reads
		// radioBtnBoy.isChecked() directly.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rbBoy) {
							radioBtnBoy.setChecked(true);
							radioBtnGirl.setChecked(false);
							setSex(true);
						} else if (checkedId == R.id.rbGril) {
							radioBtnBoy.setChecked(false);
							radioBtnGirl.setChecked(true);
							setSex(false);
						}
					}
				});

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new task is created on every click, since an AsyncTask instance can only be
				// executed once.
				new UpdateMemberInfo().execute();
			}
		});

		layoutArea = (RelativeLayout) findViewById(R.id.layout_person_area);
		layoutArea.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showSetAreaDialog();
			}

		});

		layoutAge = (RelativeLayout) findViewById(R.id.layout_person_age);
		layoutAge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSetAgeDialog();
			}
		});

		layoutConstellation = (RelativeLayout) findViewById(R.id.layout_person_constellation);
		layoutConstellation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// 上传图片的封装逻辑====
		memberLogo = (ImageView) findViewById(R.id.more_account_manager_logo);
		memberLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectDialog();
			}
		});
	}

	/**
	 * Offers two sources: item 0 opens the camera, item 1 opens the gallery.
	 */
	private void showSelectDialog() {
		Context dialogContext = new ContextThemeWrapper(MoreDetail.this,
				android.R.style.Theme_Light);
		String[] choiceItems = new String[2];
		choiceItems[0] = getString(R.string.img_from_camera);
		choiceItems[1] = getString(R.string.img_from_photos);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choiceItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.img_from_title));
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// The camera writes its result to a file on external storage, so it is
					// launched only when that storage is mounted; otherwise the choice is just
					// logged.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						getFromCamera();
					} else
						Utils.Log(TAG, "sdcard not use!");
					break;
				case 1:
					getFromPhotos();
					break;
				}
			}
		});
		builder.create().show();
	}

	// 拍照获取图片====
	private void getFromCamera() {
		try {
			// The camera app saves the full image to a fixed temp file given as EXTRA_OUTPUT.
			// onActivityResult rebuilds the same path to read it back, so both paths must match.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File( Environment
					.getExternalStorageDirectory().toString()
					+ "/gewara_club/images/camera_temp.jpg");
			Uri uri = Uri.fromFile(out);
			// MediaStore.EXTRA_OUTPUT tells the camera app which file to write.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 调用系统相册选取头像
	private void getFromPhotos() {
		// Asks the picker to crop to a square 90 by 90 image and return it as a bitmap in the
		// "data" extra rather than as a file; the IMAGE_FROM_PHOTOS branch reads it from there.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 90);
        intent.putExtra("outputY", 90);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, IMAGE_FROM_PHOTOS);
	}

	public void setPicBitmap(String imagefilepath) {
		// The file is decoded at a 600 by 600 target size. Only a 150 by 150 rounded copy is
		// shown, while the larger bitmap is passed to setBitmapData for upload.
		Bitmap bMap = BitmapUtils.scaleFile(imagefilepath, 600,600);
		memberLogo.setBackgroundDrawable(null);
		memberLogo.setImageBitmap(MImageLoader.toRoundCorner(BitmapUtils.scale(bMap,
				150, 150),Constant.head_corner));
		memberLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		memberLogo.setVisibility(View.VISIBLE);
		setBitmapData(bMap);
	}

	// 将图片转为十六进制数据并保存到本地
	public void setBitmapData(Bitmap bMap) {
		// Encodes the bitmap as a hex string into picData, which the upload sends as logoHex, and
		// also writes it to temp.jpg under app.root.
		byte[] b = BitmapUtils.Bitmap2Bytes(bMap);
		picData = BitmapUtils.byte2hex(b);
		BitmapUtils.bitmapToFile(bMap,app.root+"/gewara_club/images/temp.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
		// A cancelled or failed pick is ignored, so the current logo and picData stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_FROM_CAMERA:
				// Must equal the path handed to the camera in getFromCamera.
				String imagefilepath = Environment
						.getExternalStorageDirectory().toString()
						+ "/gewara_club/images/camera_temp.jpg";
				setPicBitmap(imagefilepath);
				break;
			case IMAGE_FROM_PHOTOS:
				try {
					// If the result carries no bitmap, the exception is swallowed and the previous
					// logo and picData stay as they were.
					photo = (Bitmap) data.getParcelableExtra("data");
					memberLogo.setBackgroundDrawable(null);
					memberLogo.setImageBitmap(MImageLoader.toRoundCorner(BitmapUtils.scale(photo,
							150, 150),Constant.head_corner));
					memberLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					memberLogo.setVisibility(View.VISIBLE);
					setBitmapData(photo);
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/** 设置地域的SpinnerView */
	private void showSetAreaDialog() {
		// Reloads the city list for the committed province before the adapters are built, so the
		// city spinner opens on the list that mCityIndex indexes.
		initCitys(mProvinceIndex);
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreDetail.this);
		builder.setTitle("选择所在地");

		View view = LayoutInflater.from(this).inflate(R.layout.area_choose,
				null);
		builder.setView(view);
		spProvinces = (Spinner) view.findViewById(R.id.spinner_province);
		spCitys = (Spinner) view.findViewById(R.id.spinner_citys);
		AdapterPrivince = new ArrayAdapter<String>(MoreDetail.this,
				R.layout.spinner_item, arrProvices);
		AdapterCitys = new ArrayAdapter<String>(MoreDetail.this,
				R.layout.spinner_item, arrCitys);
		spProvinces.setAdapter(AdapterPrivince);
		spCitys.setAdapter(AdapterCitys);
		spProvinces.setSelection(mProvinceIndex);
		spCitys.setSelection(mCityIndex);
		spProvinces.setPrompt("请选择省份直辖市");
		spCitys.setPrompt("请选择区县");
		spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				/** 刷新组建view */
				mTempP = (int) (arg3);

				// An ArrayAdapter's item id equals its position, so arg3 is the province index.
				// initCitys refills arrCitys in place, the list AdapterCitys wraps, so
				// notifyDataSetChanged is enough to refresh the city spinner.
				initCitys(mTempP);
				AdapterCitys.notifyDataSetChanged();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spCitys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mTempC = (int) arg3;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only a confirm copies the pending spinner values into the committed
						// indices.
						mProvinceIndex = mTempP;
						mCityIndex = mTempC;
						setArea();
					}
				});
		builder.setNegativeButton(R.string.cancle, null);
		builder.create().show();
	}

	protected void setArea() {
		// The same area text goes to both the detail row and the header address.
		String sArea = AreaDf.getShowTextByArea(mProvinceIndex, mCityIndex);
		tvArea.setText(sArea);
		memberAddress.setText(sArea);
	}

	protected void setSex(boolean flag) {
		if (flag == true) {
			memberSexText.setText("男");
			memberSex.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sex_boy));
		} else {
			memberSexText.setText("女");
			memberSex.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sex_girl));
		}
	}

	/**
	 * TempYear, TempMonth and TempDay collect the picker's changes, and the picker starts at the
	 * committed birthday, so cancelling leaves mYear, mMonth and mDayOfMonth untouched.
	 */
	protected void showSetAgeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreDetail.this);
		builder.setTitle("选择出生日期");
		DatePicker dp = new DatePicker(MoreDetail.this);
		TempYear = mYear;
		TempMonth = mMonth;
		TempDay = mDayOfMonth;
		DatePicker.OnDateChangedListener mOnDateChangedListener = new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				TempYear = year;
				TempMonth = monthOfYear;
				TempDay = dayOfMonth;
			}
		};
		dp.init(mYear, mMonth, mDayOfMonth, mOnDateChangedListener);
		builder.setView(dp);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					// Compares year, then month, then day against today; for example, if today is
					// month 5 day 10 of year Y, picking Y-5-11 is ignored and nothing changes.
					public void onClick(DialogInterface dialog, int whichButton) {

						// 不接受晚于今天的日期
						if (TempYear > nowDateYear
								|| (TempYear == nowDateYear && (TempMonth > nowDateMonth
										|| (TempMonth == nowDateMonth && TempDay > nowDateDay)))) {

						} else {
							mYear = TempYear;
							mMonth = TempMonth;
							// Converts to a one-based month for display, e.g. mMonth 0 and day 1
							// in 1990 give "1990-1-1" for the age text and month 1 for the
							// constellation.
							int month = mMonth + 1;
							mDayOfMonth = TempDay;

							tvAge.setText(getAgeFromBirthday(mYear + "-"
									+ month + "-" + mDayOfMonth));
							tvConstellation.setText(StringUtils
									.MonthDay2Constellation(month, mDayOfMonth));
						}
					}
				});
		builder.setNegativeButton(R.string.cancle, null);
		builder.create().show();
	}

	/**
	 * Set by the HTTP response listener and checked in doInBackground right after makeHTTPRequest
	 * returns, so it relies on the listener having run by then.
	 */
	SignAndCollection result = null;
	/** 上传用户基本信息 */
	class UpdateMemberInfo extends AsyncTask<String, Void, Integer> {
		ProgressDialog progressDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog
					.show(MoreDetail.this, getString(R.string.load_title),
							getString(R.string.load_message));
		}

		protected Integer doInBackground(String... params) {
			// Builds the form from the committed fields rather than from the on-screen labels.
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("tag", "bar");

			// For provinces AreaDf marks as big, the province code is sent as both province and
			// city code, and the list entry goes as countycode. Otherwise the list entry is the
			// citycode. initData reads countycode or citycode by the same rule.
			if (AreaDf.isBigPrivince(mProvinceIndex)) {
				postdata.put("provincecode",
						AreaDf.Provinces[mProvinceIndex][0]);
				postdata.put("citycode", AreaDf.Provinces[mProvinceIndex][0]);
				postdata.put("countycode",
						AreaDf.Citys[mProvinceIndex][mCityIndex][0]);
			} else {
				postdata.put("provincecode",
						AreaDf.Provinces[mProvinceIndex][0]);
				postdata.put("citycode",
						AreaDf.Citys[mProvinceIndex][mCityIndex][0]);
			}
            int month = mMonth + 1;
			// The birthday is sent without zero padding, e.g. "1990-1-1".
			String time = mYear + "-" + month + "-" + mDayOfMonth+"";
			postdata.put("birthday", time);
			boolean sexindex = radioBtnBoy.isChecked();
			if (sexindex) {
				postdata.put("sex", "男");
			} else {
				postdata.put("sex", "女");
			}

			// 上传图片数据
			postdata.put("filetype", "jpg");
			// The image is attached only after a new picture has been chosen; filetype is sent
			// either way.
			if (StringUtils.isNotBlank(picData)) {
				postdata.put("logoHex", picData);
			}

			// ParserParams returns a new map that replaces postdata, hence the cast.
			postdata = (HashMap<String, String>) CommHttpClientUtil
					.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest(
						"https://api.example/api/common/updateMemberInfo.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream is,
									int responseCode) {
								// 获取数据
								if (is != null) {
									try {
										result = serializer.read(
												SignAndCollection.class, is, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				// A missing or unparsable response becomes an exception and return value -2, so
				// onPostExecute only dismisses the progress dialog.
				if (result == null) {
					throw new IOException();
				} else {
					Utils.Log("", "信息保存成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Only a success code shows the toast and closes the screen; on failure the user stays
			// here.
			if (result == 1) {
				showToast("信息保存成功");
				finish();
			}
		}
	}

	/** init 数据 */
	private void initData() {
		/** 初始化地域SpinnerView */
		arrProvices = new ArrayList<String>();
		// Province names come from column 1 of AreaDf.Provinces, so a spinner position equals the
		// province index.
		arrCitys = new ArrayList<String>();
		for (int i = 0; i < AreaDf.Provinces.length; i++)
			arrProvices.add(AreaDf.Provinces[i][1]);
		// Fills the cities for the default province before the member's real area is known;
		// showSetAreaDialog reloads them for the committed index.
		initCitys(mProvinceIndex);
		int values[];
		// Looks up the province's list entry by countycode for big provinces and by citycode
		// otherwise, mirroring the upload.
		if (AreaDf.isBigPrivinceCode(MoreAccountManagerActivity.member.provincecode)) {
			values = AreaDf.getProvinceCity(
					MoreAccountManagerActivity.member.provincecode,
					MoreAccountManagerActivity.member.countycode);
		} else {
			values = AreaDf.getProvinceCity(
					MoreAccountManagerActivity.member.provincecode,
					MoreAccountManagerActivity.member.citycode);
		}
		// With an empty province or city code, the looked-up values are ignored; the labels are
		// cleared and indices 8 and 4 are used as defaults.
		if (StringUtils.isEmpty(MoreAccountManagerActivity.member.provincecode)
				|| StringUtils
						.isEmpty(MoreAccountManagerActivity.member.citycode)) {
			tvArea.setText("");
			memberAddress.setText("");
			mProvinceIndex = 8;
			mCityIndex = 4;// 初始化地域的值
		} else {
			mProvinceIndex = values[0];
			mCityIndex = values[1];
			setArea();
		}

		/** 初始化用户信息 */
		String age = getAgeFromBirthday(MoreAccountManagerActivity.member.birthday);
		tvAge.setText(age);

		memberSex.setBackgroundDrawable(null);
		if (Member.isBoy(MoreAccountManagerActivity.member.sex)) {
			memberSex.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sex_boy));
			memberSexText.setText("男");
		} else {
			memberSex.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sex_girl));
			memberSexText.setText("女");
		}

		/** 获取系统的时间 */
		c = Calendar.getInstance(); // 取当前日期。
		// Snapshot of today's date for the future-date check in showSetAgeDialog.
		nowDateYear = c.get(Calendar.YEAR);
		nowDateMonth = c.get(Calendar.MONTH);
		nowDateDay = c.get(Calendar.DAY_OF_MONTH);

		// 初始化时间
		mYear = 1990;
		mMonth = 0;
		mDayOfMonth = 1;
		int[] birthday = Utils
				.getBirthday(MoreAccountManagerActivity.member.birthday);
		// A year of 0 means no stored birthday. Otherwise the month is reduced by 1 to store it
		// zero-based, and the constellation is shown from the one-based value.
		if (birthday[0] != 0) {
			mYear = birthday[0];
			mMonth = birthday[1] - 1;
			mDayOfMonth = birthday[2];
			tvConstellation.setText(StringUtils.MonthDay2Constellation(
					(mMonth + 1), mDayOfMonth));
		}

		memberNickName.setText(MoreAccountManagerActivity.member.nickName);

		// The logo URL is tagged onto the view before DisplayImage loads it into the view with
		// rounded corners.
		memberLogo.setTag(MoreAccountManagerActivity.member.logo);
		imageLoader.DisplayImage(MoreAccountManagerActivity.member.logo, this,
				memberLogo, Constant.head_corner);
	}

	/** 根据spinner 的第一项选择填充第二列spinner，同时设置初始第二列 */
	private void initCitys(int provinceIndex) {
		// Clears and refills the same list instance, so adapters already built on arrCitys see the
		// new cities.
		arrCitys.clear();
		for (int i = 0; i < AreaDf.Citys[provinceIndex].length; i++)
			this.arrCitys.add(AreaDf.Citys[provinceIndex][i][1]);
	}

}
