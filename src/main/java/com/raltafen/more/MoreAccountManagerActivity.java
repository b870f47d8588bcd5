/*
 * Shows the signed-in member's profile and photo album, and handles adding and deleting album
 * photos and logging out. onCreate reads the member id and encoded token from the app session,
 * wires the views, then starts GetMemberTask to fill the profile and GetPictureListTask to load up
 * to 99 pictures into a GridView through PicAdapter. PicAdapter's list ends with a placeholder
 * item drawn as an add-picture tile. After each change, saveSessionForPic stores every item except
 * that placeholder in the session under "accountpiclist". To add a photo, a camera or gallery
 * result is scaled and hex-encoded into picData, UpdateMemberInfo uploads it, and mhandler inserts
 * the returned picture before the placeholder on the UI thread. To delete one, a long press
 * records the picture's id and index, a confirmation dialog starts DelPicTask, and on success the
 * item is removed from the shared list.
 */
package com.raltafen.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.adapter.ShowImage2Activity;
import com.raltafen.model.Picture;
import com.raltafen.model.Picture2;
import com.raltafen.model.PictureList;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.AreaDf;
import com.raltafen.util.BitmapUtils;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.wineclub.WineClubMemberListActivity;
import com.raltafen.xml.SaxParserUtil;
import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.Member;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Uses the inherited app object for its session map and root path, and inherited TAG, serializer,
 * showToast, showErrorDialog and getAgeFromBirthday, none of which are declared here.
 */
public class MoreAccountManagerActivity extends BaseActivity {
    private Button nextBtn;
    public static final int AUTHORIZE_REQUEST_CODE = 1;
    /**
     * Request codes checked in onActivityResult: 1 for a camera capture, 2 for a gallery pick.
     */
    private static final int IMAGE_FROM_CAMERA = 1;
    /**
     * Dialog id for showDialog. It has the same value, 100, as RESULT_CODE_DETAIL, but dialog ids
     * and activity request codes are separate number spaces, so they never collide.
     */
    public static final int DIALOG_DEL_PIC = 100;
    private static final int IMAGE_FROM_PHOTOS = 2;
    private ImageView memberLogo,memberSex;
    private TextView memberNickName, memberBirthday, memberArea;
    private GridView picGrid;
    /**
     * Parsed album response. Its inner list is the same object that PicAdapter holds, so removals
     * here and insertions through getPicList change what the grid shows.
     */
    private PictureList picList;
    private String memberId;
    private RelativeLayout syncLayout, mLayoutDetail;
    
    private MImageLoader imageLoader;
    private String memberEncode;
    
    private Feed feed;
    /**
     * Set by the long-press handler and read when the delete dialog is confirmed. delPicIndex is
     * read again in DelPicTask.onPostExecute to remove the item locally.
     */
    private String delPicId = "";
    private int delPicIndex = 0;
    
    private PicAdapter picAdatpter;
    
    //个人账号的详细信息
    public  static Member member;
    public final static  int RESULT_CODE_DETAIL=100;
    
    public final static String ADD_BTN="ADD_PIC_ITEM";
    /**
     * Message id posted from UpdateMemberInfo's background thread to mhandler once an upload
     * succeeds.
     */
    public final static int HANDLER_PIC_UPDATE_RESULT=101;
    //所需项目显示的TextView
    private TextView tvInterest0,tvInterest1,tvInterest2,tvInterest3;
    private LinearLayout mLayoutInterest0,mLayoutInterest1,mLayoutInterest2,mLayoutInterest3;
    /**
     * Shared by GetMemberTask and DelPicTask. Each of them shows it in onPreExecute and dismisses
     * and nulls it in onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Hex text of the picked image, built by setBitmapData. UpdateMemberInfo sends it as picHex
     * only when it is not blank.
     */
    private String picData;
    private byte[] mContent;
    public Bitmap photo;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before initViews, because initViews uses nextBtn and picGrid. Both
        // tasks start last, because their onPostExecute writes into those views. The arguments "0"
        // and "99" become the request's from offset and maxnum.
        setContentView(R.layout.more_account_manager);
        imageLoader = new MImageLoader(app);
        memberId = (String) app.session.get("memberID");
        memberEncode = (String) app.session.get("memberEncode");
        findViews();
        initViews();
        getAccountDetail();
        new GetPictureListTask().execute("0","99");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        
    }
    
    private void findViews() {
        nextBtn = (Button) findViewById(R.id.btn_next);
        memberLogo = (ImageView) findViewById(R.id.more_account_manager_logo);
        memberNickName = (TextView) findViewById(R.id.detail_name);
        memberBirthday = (TextView) findViewById(R.id.detail_age);
        memberSex = (ImageView) findViewById(R.id.detail_sex);
        memberArea = (TextView) findViewById(R.id.detail_address);
        picGrid=(GridView) findViewById(R.id.gv_pic_head_gallery);
        tvInterest0=(TextView) findViewById(R.id.tvInterest0);
        tvInterest1=(TextView) findViewById(R.id.tvInterest1);
        tvInterest2=(TextView) findViewById(R.id.tvInterest2);
        tvInterest3=(TextView) findViewById(R.id.tvInterest3);
        syncLayout = (RelativeLayout) findViewById(R.id.more_account_sync_setting);
        mLayoutInterest0=(LinearLayout) findViewById(R.id.layout_interest0);
        // Each of the four counter rows opens WineClubMemberListActivity with a type and a title
        // extra. The fourth row opens InterestInActActivity instead.
        mLayoutInterest0.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MoreAccountManagerActivity.this,WineClubMemberListActivity.class);
                intent.putExtra("type", "fans");
                intent.putExtra("titleName", "粉丝");
                startActivity(intent);
            }
        });
        mLayoutInterest1=(LinearLayout) findViewById(R.id.layout_interest1);
        mLayoutInterest1.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MoreAccountManagerActivity.this,WineClubMemberListActivity.class);
                intent.putExtra("type", "care");
                intent.putExtra("titleName", "关注");
                startActivity(intent);
            }
        });
        mLayoutInterest2=(LinearLayout) findViewById(R.id.layout_interest2);
        mLayoutInterest2.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MoreAccountManagerActivity.this,WineClubMemberListActivity.class);
                intent.putExtra("type", "love_bar");
                intent.putExtra("titleName", "感兴趣的酒吧");
                startActivity(intent);
            }
        });
        mLayoutInterest3=(LinearLayout) findViewById(R.id.layout_interest3);
        mLayoutInterest3.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
          
                // Blocks only when a member is loaded and its activity count is exactly "0". If
                // the member is not loaded yet, or the count is blank, the activity screen still
                // opens.
                if(member != null && StringUtils.isNotBlank(member.activitycount)&&"0".equals(member.activitycount)){
                    showErrorDialog(MoreAccountManagerActivity.this, "暂时没有活动数据");
                    return ;
                }
                
                startActivity(new Intent(MoreAccountManagerActivity.this,InterestInActActivity.class));
            }
        });
        mLayoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
        mLayoutDetail.setOnClickListener(new OnClickListener() {// 查看会员详细信息
                    public void onClick(View v) {
                        Intent intent = new Intent(MoreAccountManagerActivity.this, MoreDetail.class);
                        // Started for a result so that onActivityResult can reload the profile on
                        // return, whatever result code the detail screen sets.
                        startActivityForResult(intent,RESULT_CODE_DETAIL);
                    }
                        });
        syncLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreAccountManagerActivity.this,SyncSettingActivity.class));
            }
        });
    }

    
    /**
     * 获取具体的某个用户的详细信息
     * 
     */
    private void getAccountDetail(){
        // Passes the token first and the id second, the order in which GetMemberTask reads
        // params[0] and params[1].
        new GetMemberTask().execute(memberEncode,memberId);
    }
    
    /**
     * 对View中的数据初始化
     */
    private void initViews(){
        
        // 0xffffffff is opaque white. The shared next button becomes the logout button on this
        // screen.
        nextBtn.setTextColor(0xffffffff);
        nextBtn.setText("注销");
        nextBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clears the session and the stored password first, then returns result code 56 to
                // the caller before closing.
                loginout(MoreAccountManagerActivity.this);
                MoreAccountManagerActivity.this.setResult(56);
                finish();
            }
        });
        picGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 最后一项是添加图片按钮, 不能删除
                if (arg3 == picGrid.getAdapter().getCount() - 1) {
                    return false;
                }
                delPicId="";
                delPicId=((Picture)picGrid.getAdapter().getItem((int)arg3)).picId;
                delPicIndex=0;
                delPicIndex=(int) arg3;
                // The delete dialog is cached by showDialog, but its confirm listener reads
                // delPicId when clicked, so it always uses the latest long-pressed picture.
                showDialog(DIALOG_DEL_PIC);
                return true;
            }
        });
        picGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 最后一项是添加图片按钮
                if (arg3 == picGrid.getAdapter().getCount() - 1) {
                    showSelectDialog();           
                }
                else {
                    Intent i = new Intent(MoreAccountManagerActivity.this, ShowImage2Activity.class);
                    // The tapped position is passed as "picid". The session copy is refreshed just
                    // before the viewer starts, so it holds the list the grid shows at that
                    // moment.
                    i.putExtra("picid", (int) arg3);
                    i.putExtra("picFrom", "AccountPictures");
                    saveSessionForPic();
                    startActivity(i);
                }
            }
        });
    }
    
    /**
     * 从GridView中移除指定的图片
     * @param index
     */
    private void DelPicFromAdapter(int index){
        // Skipped when the album has no inner list. The index comes from a long press, which never
        // selects the placeholder, so the add tile stays last.
        if(picList.picList!=null){
            picList.picList.remove(index);
            picAdatpter.notifyDataSetChanged();
            saveSessionForPic();
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case Constant.NETWORK_ERROR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.network_error_title);
                builder.setMessage(R.string.network_error_message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs only the profile request again. The picture list is not
                        // reloaded from this dialog.
                        new GetMemberTask().execute(memberEncode, memberId);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                return builder.create();
            case DIALOG_DEL_PIC:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("删除相册图片");
                builder1.setMessage("确定删除该图片吗？");
                builder1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts deletion of the id recorded by the last long press. The grid
                        // changes only after the server confirms.
                        new DelPicTask().execute(delPicId);
                        dialog.dismiss();
                    }
                });
                builder1.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                return builder1.create();
            default:
                return super.onCreateDialog(id);
        }
    }
    
    /**
     * Static, so it relies on a static app. Removes each login-related session key, then removes
     * "pwd" from the private preferences. commit writes that change before the method returns.
     */
    private static void loginout(Context con) {
        // 清除session
        app.session.remove("memberEncode");
        app.session.remove("memberID");
        app.session.remove("user_state");
        app.session.remove("mobile");
        app.session.remove("user_password");
        app.session.remove("user_account");
        app.session.remove("nickName");
        // 清除preference
        SharedPreferences sp = con.getSharedPreferences("Gewara", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove("pwd");
        ed.commit();
    }
    private void showSelectDialog() {
        // The theme wrapper gives the chooser and its list a light theme. The order of the choices
        // array fixes which index means camera (0) and which means gallery (1).
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String[] choices = new String[]{getString(R.string.img_from_camera), getString(R.string.img_from_photos)};
        ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(getString(R.string.img_from_title));
        // -1 means no choice is preselected. Each tap closes the dialog before acting.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                case 0:
                    // The camera is started only while external storage is mounted, because the
                    // capture is written there. Otherwise the tap only logs.
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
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

    private void getFromCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the photo to this fixed file, and
            // onActivityResult reads it back from the same path. Each capture overwrites the
            // previous one.
            File out = new File(Environment.getExternalStorageDirectory().toString() + "/gewara_club/images/camera_temp.jpg");
            Uri uri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, IMAGE_FROM_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getFromPhotos() {
        // Lets the user pick an openable image from any content provider. The returned Uri is
        // resolved to a file path in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_FROM_PHOTOS);
    }
    
    public void setPicBitmap(String path) {
    	// Scales the file through BitmapUtils with 800 and 600 as limits, before encoding, so the
    	// upload comes from the scaled bitmap.
    	Bitmap bitmap = BitmapUtils.scaleFile(path,800,600);
    	setBitmapData(bitmap);
    }
    
    public void setBitmapData(Bitmap bmp) {
    	// Bitmap to bytes to hex text for the upload field. A copy is also written to temp.jpg
    	// under the app root.
    	byte[] bmData = BitmapUtils.Bitmap2Bytes(bmp);
		picData = BitmapUtils.byte2hex(bmData);
    	BitmapUtils.bitmapToFile(bmp,app.root + "/gewara_club/images/temp.jpg");

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Camera results ignore the returned intent and read the fixed output file. Gallery
		// results look up the DATA column of the returned Uri to get a file path. A detail-screen
		// return reloads the profile.
		Log.v(TAG,"requestCode="+requestCode+",resultCode="+resultCode);
		switch (requestCode) {
		case IMAGE_FROM_CAMERA:
			if(resultCode == RESULT_OK){
				String pathString=Environment.getExternalStorageDirectory().toString() + "/gewara_club/images/camera_temp.jpg";
	             setPicBitmap(pathString);                
	            addOnePicToGallary();
	        }
	        break;
	        case IMAGE_FROM_PHOTOS:
	        	if(resultCode == RESULT_OK){
	        		try {
	        			String[] proj = { MediaStore.Images.Media.DATA };   
	        			// managedQuery ties the cursor to the activity's lifecycle. Any exception
	        			// here, such as a null Uri or a provider without a DATA column, skips the
	        			// upload silently.
	        			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
	        			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	        			cursor.moveToFirst();
	        			String path = cursor.getString(column_index);
	        		    setPicBitmap(path);
		        		addOnePicToGallary();
	        		}catch(Exception e) {
	        			break;
	        		}
	        	}
	        break;
	        case RESULT_CODE_DETAIL:
	            getAccountDetail();
	        break;
	        default:
			break;
		}
	}

	/**
	 * Returns null when bytes is null. Otherwise it decodes the whole array, with opts when given.
	 * BitmapFactory itself returns null for undecodable data.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) { 
	    if (bytes != null) 
	        if (opts != null) { 
	            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts); 
	        } else { 
	            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 
	        } 
	        return null; 
	}

	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. It then closes both streams, so
	 * the caller must not reuse inStream. Any read exception propagates before the streams are
	 * closed.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {  
	        byte[] buffer = new byte[1024];  
	        int len = -1;  
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	        while ((len = inStream.read(buffer)) != -1) {  
	            outStream.write(buffer, 0, len);  
	        }  
	        byte[] data = outStream.toByteArray();  
	        outStream.close();  
	        inStream.close();  
	        return data;  
	}

	
	/**
	 * 保存图片等同于更新用户的信息
	 */
	private void  addOnePicToGallary(){
	    // Only starts the upload. The new picture reaches the grid later, through mhandler, and
	    // only when the server reports no error.
	    new UpdateMemberInfo().execute();
	    return ;
	    
	}
	
	
	/**
	 * 获取个人账号的详情
	 *
	 */
    class GetMemberTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(MoreAccountManagerActivity.this, getString(R.string.load_title), getString(R.string.load_message));
            // Back only dismisses the dialog and returns false. The request keeps running, and
            // onPostExecute still updates the views.
            mProgressDialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mProgressDialog.dismiss();
                    }
                    return false;
                }
            });
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(String... params) {
            // Builds the post fields in place. The token and member id come from the execute
            // parameters.
            CommHttpClientUtil httpUtil = new CommHttpClientUtil();
            HashMap<String, String> postdata = new HashMap<String, String>();
            postdata.put("key", "APP_KEY_PLACEHOLDER");
            postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
            postdata.put("version", "1.0");
            postdata.put("appVersion", (String) app.session.get("version"));
            postdata.put("memberEncode", params[0]);
            postdata.put("memberid", params[1]);
            postdata.put("tag", "bar");
            try {
                httpUtil.makeHTTPRequest("https://api.barclub.example/api/mobile/memberInfo.xhtml", postdata,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream response, int requestID) {
                                if (response != null) {
                                	// Parses the "member" element of the XML using Member's
                                	// property map into the static member.
                                	member=SaxParserUtil.getParseObject(
                        					Member.class,Member.getParserPropertyMap(),"member", response);
                                   
                                }
                            }
                        }, 1);
                // A null member after the call, or an IOException from the request, makes the task
                // return -2, which opens the retry dialog.
                if (member ==null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            if (result == -2) {
                showDialog(Constant.NETWORK_ERROR);
                
            } else if (result == 1) {
                // The logo view's tag is set to the URL it should show before the loader is
                // called, the same pattern PicAdapter uses for grid cells.
                memberLogo.setTag(member.logo);
                imageLoader.DisplayImage(member.logo,MoreAccountManagerActivity.this , memberLogo, Constant.head_corner);
                memberNickName.setText(member.nickName);
                String age = getAgeFromBirthday(member.birthday);
                memberBirthday.setText(age);
				int[] area = null;
				// Big-province codes resolve the area with the county code, and others with the
				// city code. The text is still blanked when the province or city code is empty,
				// even on the county path.
				if(AreaDf.isBigPrivinceCode(member.provincecode)){
					area = AreaDf.getProvinceCity(member.provincecode, member.countycode);
				}else {
					area = AreaDf.getProvinceCity(member.provincecode, member.citycode);
				}
				if (StringUtils.isEmpty(member.provincecode) || StringUtils.isEmpty(member.citycode)) {
				    memberArea.setText("");
                }else {
                    memberArea.setText(AreaDf.getShowTextByArea(area));
                }
                
                // Clears the old icon first. Member.isBoy picks the boy drawable, and any other
                // value gets the girl drawable.
                memberSex.setBackgroundDrawable(null);
                if(Member.isBoy(member.sex)){
                    memberSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_boy));
                }else{
                    memberSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_girl));
                }
                
               
                // Counter rows 0 to 3 show fans, treasure, interest-bar and activity counts, in
                // the same order as the rows' click targets in findViews.
                tvInterest0.setText(member.fanscount);
                tvInterest1.setText(member.treasurecount);
                tvInterest2.setText(member.interestbarcount);
                tvInterest3.setText(member.activitycount);
            }
        }
    }
    
    
    /**
     * 相册图片被删除
     *
     */
    class DelPicTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(MoreAccountManagerActivity.this, getString(R.string.load_title), getString(R.string.load_message));
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            CommHttpClientUtil httpUtil = new CommHttpClientUtil();
            HashMap<String, String> postdata = new HashMap<String, String>();
            postdata.put("key", "APP_KEY_PLACEHOLDER");
            postdata.put("version", "1.0");
            postdata.put("appVersion", (String) app.session.get("version"));
            postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
            postdata.put("memberEncode", (String) app.session.get("memberEncode"));
            postdata.put("pictureid", params[0]);
            // The post map is replaced by what ParserParams returns and cast back to HashMap, so
            // that method must return a HashMap.
            postdata = (HashMap<String, String>) CommHttpClientUtil.ParserParams(postdata);
            // Reset before the request, so a result left over from an earlier deletion cannot
            // count as success.
            resultpicdel = null;
            try {
                httpUtil.makeHTTPRequest("https://api.barclub.example/api/common/delPicture.xhtml", postdata,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream response, int requestID) {
                                if (response != null) {
                                    try {
                                        resultpicdel = serializer.read(SignAndCollection.class, response, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 1);
                // Any parsed SignAndCollection counts as success, because its contents are not
                // inspected. A missing or unparsable response gives -2 and a failure toast.
                if (resultpicdel == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            if (result == -2) {
                showToast("删除照片失败");
            } else if (result == 1) {
                showToast("删除照片成功");
                // The local removal happens only after a successful response, at the index saved
                // by the long press.
                DelPicFromAdapter(delPicIndex);
            }
        }
    }
    
    /**
     * Written by the response listener inside doInBackground and read right after the request
     * returns.
     */
    SignAndCollection resultpicdel = null;
    
    
    /**
     * 得到用户相册里的图片 地址
     * 
     */
    class GetPictureListTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            HashMap<String, String> postdata = new HashMap<String, String>();
            postdata.put("key", "APP_KEY_PLACEHOLDER");
            postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
            // Asks for pictures related to this member, with the offset and maximum count from the
            // execute arguments. returnField limits the reply to the four listed fields.
            postdata.put("relatedid", memberId);
            postdata.put("tag", "barmember");
            postdata.put("from", params[0]);
            postdata.put("maxnum", params[1]);
            String returnField = "id,smallPictureUrl,name,pictureUrl";
            postdata.put("returnField", returnField);
            postdata = (HashMap<String, String>) CommHttpClientUtil.ParserParams(postdata);

            CommHttpClientUtil httpUtil = new CommHttpClientUtil();
            try {
                httpUtil.makeHTTPRequest("https://api.barclub.example/api/common/pictureList.xhtml", postdata,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream response, int requestID) {
                                if (response != null) {
                                    try {
                                        picList = serializer.read(PictureList.class, response, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 1);
                // On -2, onPostExecute does nothing: no adapter is set, so the grid stays empty
                // and shows no add tile.
                if (picList == null) {
                    throw new IOException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != -2) {
            	// A non-blank error text from the server is shown in a dialog instead of filling
            	// the grid.
            	if (StringUtils.isNotBlank(picList.error)) {
                    showErrorDialog(MoreAccountManagerActivity.this, picList.error);
                }else {
                    Picture addpic=new Picture();
                    addpic.picId="ADD_BTN";
                    addpic.picName="ADD_BTN";
                    addpic.picSmallPicUrl="ADD_BTN";
                    addpic.picUrl="ADD_BTN";
                    
                    // The server order is reversed, then a blank Picture is appended as the add
                    // tile. For example, [A, B, C] becomes [C, B, A, blank]. The adapter wraps
                    // this same list object.
                    Collections.reverse(picList.picList);
                    // 末尾占位项显示为添加图片按钮
                    picList.picList.add(new Picture());
                    picAdatpter =new PicAdapter(picList.picList); 
                    picGrid.setAdapter(picAdatpter);
                    
                    // Stores the list without the tile, so the viewer indices match the grid
                    // positions.
                    saveSessionForPic();
                }
            }
        }
    }
    
    /**
     * Upload result, reset by each UpdateMemberInfo run and read by mhandler through getPicture.
     */
    Picture2 result = null;
    /**
     * Created while the activity is built, so it runs on the main thread. That lets the upload
     * task change the adapter by posting a message instead of touching it from the background
     * thread.
     */
    Handler mhandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_PIC_UPDATE_RESULT:
                    // Inserts before the add tile. With size 4 the new picture goes to index 3 and
                    // the tile moves to 4. This needs picAdatpter, so the album must have loaded
                    // first.
                    int index=picAdatpter.getPicList().size();
                    picAdatpter.getPicList().add(index-1, result.getPicture());
                    picAdatpter.notifyDataSetChanged();
                    saveSessionForPic();
                    break;
            }
        }
    };


    /**
     * 上传个人图片(即是更新个人信息)
     * 
     */
    class UpdateMemberInfo extends AsyncTask<String, Void, Integer> {
        /**
         * Kept in the task rather than in mProgressDialog, so it does not replace the dialog the
         * other tasks use.
         */
        ProgressDialog progressDialog ;

        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
            // 用户提交信息时提示等待
        	progressDialog= ProgressDialog.show(MoreAccountManagerActivity.this, getString(R.string.load_title), getString(R.string.load_message));
        }

        @Override
        protected Integer doInBackground(String... params) {
            HashMap<String, String> postdata = new HashMap<String, String>();
            postdata.put("key", "APP_KEY_PLACEHOLDER");
            postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
            postdata.put("memberEncode", (String) app.session.get("memberEncode"));
            postdata.put("tag", "barmember");
            // Without picture data, the request is sent with no file fields.
            if (StringUtils.isNotBlank(picData)) {
    			postdata.put("filetype","jpg");
    			postdata.put("picHex",picData);
    		}
            postdata = (HashMap<String, String>) CommHttpClientUtil.ParserParams(postdata);
            CommHttpClientUtil httpUtil = new CommHttpClientUtil();
            // Cleared so the check below sees only this upload's response.
            result = null;
            try {
                httpUtil.makeHTTPRequest("https://api.barclub.example/api/common/uploadPicture.xhtml", postdata,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream response, int requestID) {
                                if (response != null) {
                                    try {
                                        result = serializer.read(Picture2.class, response, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 1);
                // A parsed error field gives -2. If nothing was parsed, reading result.error
                // throws, and the catch also returns -2. Only success posts the grid update.
                if(result.error != null){
                    throw new IOException();
                }
                else {
                	mhandler.sendEmptyMessage(HANDLER_PIC_UPDATE_RESULT);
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
            // Only dismisses the dialog and shows a toast. The grid was already changed by
            // mhandler on success.
            progressDialog.dismiss();
            if (result == 1) {
                showToast(getResources().getString(R.string.update_photo_success));
            } else {
                showToast(getResources().getString(R.string.update_photo_failed));
            }
        }
    }
    
    /**
     * 用户相册适配器
     *
     */
    class PicAdapter extends BaseAdapter
    {
        /**
         * The same list object as picList.picList in the activity. Its last entry is the add tile.
         */
        private List<Picture> picList;
        
        /**
         * Used by mhandler to insert uploaded pictures into the shared list.
         */
        private List<Picture> getPicList(){
            return picList;
        }

        /**
         * @param picList 相册图片列表
         */
        public PicAdapter(List<Picture> picList )
        {
            this.picList=picList;
        }
        
        /**
         * 移除指定位置的数据
         *
         * @param index list的位置索引
         */
        private void removeItem(int index){
            picList.remove(index);
        }

        @Override
        public int getCount()
        {
            return picList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return picList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the position, which is why the grid click handlers can compare arg3 with
            // the count.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new ImageView is built on every call, and convertView is not reused. Every cell is
            // 75 by 75.
            ImageView iv=new ImageView(MoreAccountManagerActivity.this);
            // The last position is always drawn as the add-picture button, whatever that entry
            // holds.
            if (position == picList.size() - 1) {
                iv.setLayoutParams(new AbsListView.LayoutParams(75, 75));
                iv.setBackgroundDrawable(null);
                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnaddpicture));
            }
            else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setLayoutParams(new AbsListView.LayoutParams(75, 75));
                // The cell's tag is set to the small-picture URL before the loader is called, as
                // done for the profile logo.
                iv.setTag(picList.get(position).picSmallPicUrl);
                imageLoader.DisplayImage(picList.get(position).picSmallPicUrl,MoreAccountManagerActivity.this, iv, 6);
                }
			return iv;
        }

    }

	
	/**
	 * Copies every entry except the last (the add tile) into a new list stored under
	 * "accountpiclist". Four grid entries give three stored pictures. Later changes to the grid
	 * list do not change the stored list, though the Picture objects are shared.
	 */
	private void saveSessionForPic(){
	    List<Picture> piclist = new ArrayList<Picture>();
	    for (int i = 0; i < picList.picList.size()-1; i++) {
            piclist.add(picList.picList.get(i));
        }
	    app.session.put("accountpiclist", piclist);
	}
	
}
