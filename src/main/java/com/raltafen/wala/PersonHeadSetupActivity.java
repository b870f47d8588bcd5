/*
 * Lets the user pick a profile picture from the camera or the gallery, previews it, and uploads it
 * to the member-update service. An image chosen in either branch of onActivityResult goes through
 * setBitmapData, which stores it in picData as a hex string. The Next button starts
 * UpdateMemberInfo only once picData is non-empty. On a successful upload this activity sets
 * RESULT_OK and finishes, which lets the calling screen close as well.
 */
package com.raltafen.wala;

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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.BitmapUtils;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PersonHeadSetupActivity extends BaseActivity {

	Button		btnNext;
	ImageView	imgHead;
	/**
	 * Last bitmap returned by the gallery crop; the camera branch does not set it.
	 */
	public Bitmap photo;


	private static final int IMAGE_FROM_CAMERA = 1;
	private static final int IMAGE_FROM_PHOTOS = 2;
	
	/**
	 * Hex-encoded image bytes to upload, filled by setBitmapData; empty until an image has been
	 * chosen.
	 */
	private String picData;
	
	/**
	 * Written by the response listener inside UpdateMemberInfo and read right after the request to
	 * decide success.
	 */
	SignAndCollection result = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_head_img_setup);

		initView();
		initData();
	}

	private void initData() {
		
	}

	private void initView() {
		imgHead = (ImageView) findViewById(R.id.imgHeadIcon);
		imgHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showSelectDialog();
			}
		});
		
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uploading without a chosen image is blocked here with a toast.
				if (StringUtils.isNotEmpty(picData)) {
					new UpdateMemberInfo().execute();
				}else {
					showToast("请上传头像");
				}

			}
		});
	}

	/**
	 * 显示选择图片来源的Dialog
	 */
	private void showSelectDialog() {
		// Wraps the activity in the light theme so the list dialog and its rows share one style.
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = new String[] { getString(R.string.img_from_camera),
				getString(R.string.img_from_photos) };
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(getString(R.string.img_from_title));
		// Passing -1 means no row starts checked; "which" then indexes choices, so 0 is the camera
		// and 1 is the gallery.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// The camera writes its output to external storage, so without mounted
							// storage the choice only logs and does nothing.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								getFromCamera();
							} else {
								Utils.Log(TAG, "sdcard not use!");
							}
							break;
						case 1:
							getFromPhotos();
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 从相机获取图片
	 */
	private void getFromCamera() {
		Intent intent;
		try {
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// This path must stay identical to the one read back in the IMAGE_FROM_CAMERA branch
			// of onActivityResult, because the picture is found only through that file.
			File out = new File(Environment.getExternalStorageDirectory()
					.toString() + "/sample_app/images/camera_temp.jpg");
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册获取图片
	 */
	private void getFromPhotos() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Asks the picker to crop to a 1:1 square of 90 by 90 and to return the bitmap itself in
		// the "data" extra, which is where onActivityResult reads it.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_FROM_PHOTOS);
	}

	/**
	 * 设置图片
	 * 
	 * @param path
	 */
	public void setPicBitmap(String path) {
		// The preview is a 150 by 150 rounded copy, while setBitmapData receives the larger bitmap
		// loaded with bounds 800 and 600, so the upload is not the thumbnail.
		Bitmap bitmap = BitmapUtils.scaleFile(path, 800, 600);
		imgHead.setBackgroundDrawable(null);
		imgHead.setImageBitmap(MImageLoader.toRoundCorner(BitmapUtils.scale(
				bitmap, 150, 150), 6));
		imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgHead.setVisibility(View.VISIBLE);
		setBitmapData(bitmap);
	}

	/**
	 * 设置上传图片数据
	 * 
	 * @param bmp
	 */
	public void setBitmapData(Bitmap bmp) {
		// Both the hex string used for the upload and a temp.jpg copy under app.root are produced
		// from the same bitmap.
		byte[] bmData = BitmapUtils.Bitmap2Bytes(bmp);
		picData = BitmapUtils.byte2hex(bmData);
		BitmapUtils.bitmapToFile(bmp, app.root
				+ "/sample_app/images/temp.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Cancelled or failed picks are ignored, so the earlier image and picData stay as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_FROM_CAMERA:
				String pathString = Environment.getExternalStorageDirectory()
						.toString() + "/sample_app/images/camera_temp.jpg";
				setPicBitmap(pathString);
				break;
			case IMAGE_FROM_PHOTOS:
				try {
					// Any exception in this branch, such as a missing "data" extra, is swallowed,
					// and the screen keeps whatever state it had reached.
					photo = (Bitmap) data.getParcelableExtra("data");
					imgHead.setBackgroundDrawable(null);
					imgHead.setImageBitmap(MImageLoader.toRoundCorner(
							BitmapUtils.scale(photo, 150, 150), 6));
					imgHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imgHead.setVisibility(View.VISIBLE);
					setBitmapData(photo);
				} catch (Exception e) {
				}
				break;
			}
		}
	}
	
	
	/**
	 * Runs the upload off the UI thread, with a progress dialog shown in onPreExecute and
	 * dismissed in onPostExecute on either outcome; returns 1 for success and -2 for failure.
	 */
	class UpdateMemberInfo extends AsyncTask<String, Void, Integer> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(PersonHeadSetupActivity.this,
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
			
			// The image fields are added only when picData holds text; the member fields are sent
			// in every case.
			if (StringUtils.isNotBlank(picData)) {
				postdata.put("filetype", "jpg");
				postdata.put("logoHex", picData);
			}
			
			// ParserParams processes the whole map before sending, so every key added above goes
			// through it.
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

				// The check reads result as the listener left it; a reported error is thrown so
				// that the catch below turns it, like any other exception, into -2.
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

			if (result == 1) {
				// RESULT_OK tells the caller that the upload succeeded.
				PersonHeadSetupActivity.this.setResult(RESULT_OK);
			PersonHeadSetupActivity.this.finish();
				} else {
				showToast("上传头像失败");
			}
		}
	}

}
