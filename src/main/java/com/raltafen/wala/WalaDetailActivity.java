/*
 * Shows one wala post in detail with its reply thread, and lets the user reply to it, reship it or
 * open a member's profile. onCreate binds the views, wires the avatar, reply and reship buttons,
 * then initData shows any preview comment from the intent and starts GetCommentTask. That task's
 * result goes to setCommentInfo, which fills the header and, when the reply count is above zero,
 * starts GetReCommentListTask to load replies in pages of commentsNum. Actions that need a login
 * first open LoginActivity with their own request code. onActivityResult then resumes the intended
 * action after a successful login, or resets and reloads data after a successful send. The paging
 * fields commentsFrom and commentCount are shared by the reply task, the "more" button and that
 * reset.
 */
package com.raltafen.wala;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.wineactivity.MemDetailActivity;
import com.raltafen.xml.CommSAXParserUtil;
import com.raltafen.xml.model.Comment;
import com.raltafen.xml.model.CommentFeed;
import com.raltafen.xml.model.ReComment;
import com.raltafen.xml.model.ReCommentFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalaDetailActivity extends BaseActivity{
	
	/**
	 * Codes 1, 2, 5 and 6 mark a login started on behalf of a reply, a reship, an avatar tap or a
	 * mention tap. Codes 3 and 4 mark a compose screen. onActivityResult tells them apart by these
	 * values.
	 */
	private static final int LOGIN_REPLY_REQUEST_CODE = 1; 
	private static final int LOGIN_RESHIP_REQUEST_CODE = 2;
	private static final int REPLY_REQUEST_CODE = 3;
	private static final int RESHIP_REQUEST_CODE = 4;
	private static final int LOGIN_USER_REQUEST_CODE = 5;
	private static final int LOGIN_MEMBER_REQUEST_CODE = 6;
	/**
	 * Preview passed in the intent extra "comment"; it is a different type from the parsed xml
	 * Comment held in the field comment.
	 */
	private com.raltafen.model.Comment lastComment;//点评对象
	private ImageView logoImg;//头像
	private TextView nicknameText;//昵称
	private Button reshipBtn;//转发数
	private Button replyBtn;//回复数
	private TextView contentText;//内容
	private ImageView picImg;//图片
	private TextView dateText;//时间
	private LinearLayout transferLayout;
	private TextView transferBodyText;
	private ImageView transferPicImg;
	private LinearLayout commentListLayout;
	private ProgressDialog mProgressDialog;
	private ReCommentFeed reCommentFeed;
	private CommentFeed mCommentFeed;//评论 
	private GetCommentTask getCommentTask;
	private GetReCommentListTask getReCommentListTask;
	private String commentid;
	private String movieName;//电影名
	private String cinemaName;
	private String memberid;
	private String nickname;
	private String body;
	private MImageLoader imageLoader;//图片下载
	private ProgressBar commentProgress;
	private RelativeLayout moreCommentBtn;//载入更多评论view
	/**
	 * Holds only the most recently received page, not every loaded reply; showCommentsView appends
	 * rows for exactly this page.
	 */
	private ArrayList<ReComment> recommentLists;
	/**
	 * Parsed detail set by setCommentInfo; stays null until GetCommentTask succeeds, so reship
	 * taps before then do nothing.
	 */
	private Comment comment;
	private TextView movieNameTxt;
	
	/**
	 * Running total of replies received since the last reset; compared with commentsFrom +
	 * commentsNum to decide whether another page may exist.
	 */
	private int commentCount = 0;
	/**
	 * Offset of the page being requested; set to the current row count by the "more" button and
	 * reset to 0 after a successful send.
	 */
	private int commentsFrom = 0;
	private final int commentsNum = 10;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wala_detail_new);
        // The loader must exist before initData, which displays the preview avatar through it.
        imageLoader = new MImageLoader(app);
        // Order matters: views must be looked up before listeners are attached to them, and
        // initData fills those views last.
        findViews();
        initViews();
        initData();
    }   
	
	private void findViews(){
		logoImg = (ImageView) findViewById(R.id.wala_detail_logo);//头像
		nicknameText = (TextView) findViewById(R.id.wala_detail_nickname);//昵称
		reshipBtn = (Button) findViewById(R.id.wala_detail_reship);//转发数
		replyBtn = (Button) findViewById(R.id.wala_detail_reply);//回复数
		contentText = (TextView) findViewById(R.id.wala_detail_content);//内容
		picImg = (ImageView) findViewById(R.id.wala_detail_image);//图片
		dateText= (TextView) findViewById(R.id.wala_detail_date);//时间，日期
		transferLayout = (LinearLayout)findViewById(R.id.wala_detail_transfer);
		transferBodyText = (TextView)findViewById(R.id.wala_detail_transfer_body);
		transferPicImg = (ImageView)findViewById(R.id.wala_detail_transfer_pic);
		commentListLayout = (LinearLayout)findViewById(R.id.wala_comment_list);
		commentProgress = (ProgressBar)findViewById(R.id.pb_comment_progress);
		moreCommentBtn = (RelativeLayout)findViewById(R.id.btn_comment_more);
		movieNameTxt = (TextView)findViewById(R.id.wala_detail_movie);
    }
	
	private void initViews(){
		logoImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A missing "user_state" entry in the session is treated the same as being logged
				// out.
				Integer user_state = (Integer) app.session.get("user_state");
		        if(user_state!=null && Constant.USER_STATE_LOGIN==user_state){
		        	Intent in = new Intent(WalaDetailActivity.this, MemDetailActivity.class);
					// Only memberId is passed here, while the post-login path in onActivityResult
					// also passes nickName.
					in.putExtra("memberId", memberid);
		        	startActivity(in);
		        }else{
		        	startActivityForResult(new Intent(WalaDetailActivity.this, LoginActivity.class), LOGIN_USER_REQUEST_CODE);
		        }
			}
		});
		replyBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Integer user_state = (Integer) app.session.get("user_state");
		        if(user_state!=null && Constant.USER_STATE_LOGIN==user_state){
		        	Intent in = new Intent(WalaDetailActivity.this, SendWalaActivity.class);
					in.putExtra("relatedid", commentid);
					in.putExtra("name", "");
					in.putExtra("body", body);
					// wala_type 2 is what this screen sends for a reply; the reship path sends 3.
					in.putExtra("wala_type", 2);
					startActivityForResult(in, REPLY_REQUEST_CODE);
		        }else{
		        	startActivityForResult(new Intent(WalaDetailActivity.this, LoginActivity.class), LOGIN_REPLY_REQUEST_CODE);
		        }
			}
		});
		reshipBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Integer user_state = (Integer) app.session.get("user_state");
		        if(user_state!=null && Constant.USER_STATE_LOGIN==user_state){
		        	if(comment!=null){
		        		Intent in = new Intent(WalaDetailActivity.this, SendWalaActivity.class);
		        		String transferid;
		        		// When this post is itself a reship, its transferid is forwarded so the
		        		// new reship points at that id; otherwise this post's own commentid is
		        		// used.
		        		if(StringUtils.isNotBlank(comment.transferid)){
		        			transferid = comment.transferid;
		        		}else{
		        			transferid = comment.commentid;
		        		}
						in.putExtra("transferid", transferid);
						in.putExtra("name", "");
						in.putExtra("tag", "topic");
						in.putExtra("body", body);
						in.putExtra("wala_type", 3);
						startActivityForResult(in, RESHIP_REQUEST_CODE);
		        	}
		        }else{
		        	// After this login succeeds, onActivityResult reships using commentid directly
		        	// rather than the transferid choice made above.
		        	startActivityForResult(new Intent(WalaDetailActivity.this, LoginActivity.class), LOGIN_RESHIP_REQUEST_CODE);
		        }
			}
		});
    }
	
	private void initData(){
		Intent intent = getIntent();
		commentid = intent.getStringExtra("commentid");
		movieName = intent.getStringExtra("moviename");
		cinemaName = intent.getStringExtra("cinemaname");
		// Preview fields are shown at once so the header is not empty while the full comment
		// loads; setCommentInfo later overwrites them.
		lastComment = (com.raltafen.model.Comment)intent.getSerializableExtra("comment");
		if(lastComment!=null){
			nicknameText.setText(lastComment.nickname);
			contentText.setText(lastComment.body);
			replyBtn.setText(lastComment.replycount);
			reshipBtn.setText(lastComment.transfercount);
			System.out.println("lastComment.logo : "+lastComment.logo);
			logoImg.setTag(lastComment.logo);
			imageLoader.DisplayImage(lastComment.logo, this, logoImg, Constant.head_corner);
		}
		getCommentTask = new GetCommentTask();
		getCommentTask.execute(commentid);
		// The movie name takes precedence over the cinema name; if both are blank the label keeps
		// its layout text. For example, moviename "X" gives "评《X》".
		if(StringUtils.isNotBlank(movieName)){
			movieNameTxt.setText("评《"+movieName+"》");
		}else if(StringUtils.isNotBlank(cinemaName)){
			movieNameTxt.setText("评《"+cinemaName+"》");
		}
	}
	
	/**
	 * Fills the header from the fetched comment and stores memberid, body and nickname for the
	 * buttons and onActivityResult, then decides whether to load replies.
	 */
	private void setCommentInfo(Comment comment){
		this.comment = comment;
		memberid = comment.memberid;
		body = comment.body;
		String cinemaPrefix = "#"+cinemaName+"#";
		String moviePrefix = "#"+movieName+"#";
		// At most one leading tag is removed, with the cinema checked first. For example,
		// cinemaName "Lux" and body "#Lux#great" leave body "great". replaceFirst treats the
		// prefix as a regular expression.
		if(StringUtils.isNotBlank(body)){
			if(body.startsWith(cinemaPrefix)){
				body = body.replaceFirst(cinemaPrefix, "");
			}
			else if(body.startsWith(moviePrefix)){
				body = body.replaceFirst(moviePrefix, "");
			}
		}
		nickname = comment.nickname;
		logoImg.setTag(comment.logo);
		imageLoader.DisplayImage(comment.logo, this, logoImg, Constant.head_corner);
		nicknameText.setText(comment.nickname);
		// Renders the body with each @mention turned into a bold, coloured, clickable span.
		addMemberLink(contentText, body);
		if(StringUtils.isBlank(comment.middlepicture)){
        	picImg.setVisibility(View.GONE);
        }else{
        	picImg.setVisibility(View.VISIBLE);
        	picImg.setTag(comment.middlepicture);
        	imageLoader.DisplayImage(comment.middlepicture, this, picImg);
        	picImg.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v){
    				
    			}
    		});
        }
		if(StringUtils.isNotBlank(comment.transferid)){
			transferLayout.setVisibility(View.VISIBLE);
			if(StringUtils.isBlank(comment.transfermiddlepicture)){
				transferPicImg.setVisibility(View.GONE);
	        }else{
	        	transferPicImg.setVisibility(View.VISIBLE);
	        	transferPicImg.setTag(comment.transfermiddlepicture);
	        	imageLoader.DisplayImage(comment.transfermiddlepicture, this, transferPicImg);
	        	picImg.setOnClickListener(new View.OnClickListener(){
	    			public void onClick(View v){
	    				
	    			}
	    		});
	        }
			// The text is built as reship0 + "@" + nickname + " " + body. The space after the
			// nickname is what lets parseName match the original author as a mention, since its
			// pattern needs a trailing colon, '|' or whitespace.
			String transferText = new String(getString(R.string.reship0)+"@"+comment.transfernickname+" "+comment.transferbody);
			addMemberLink(transferBodyText,transferText);
		}else{
			transferLayout.setVisibility(View.GONE);
		}
		dateText.setText(comment.addtime);
		replyBtn.setText(comment.replycount);
		reshipBtn.setText(comment.transfercount);
		// A reply count of zero hides the "more" button and loads nothing. Otherwise the first
		// page is requested from commentsFrom, which is 0 on first load, with commentsNum (10)
		// items.
		if(Integer.parseInt(comment.replycount)>0){
			getReCommentListTask = new GetReCommentListTask();
			getReCommentListTask.execute(new String[]{commentsFrom+"",commentsNum+""});
		}else{
			moreCommentBtn.setVisibility(View.GONE);
		}
	}
	
	private void addMemberLink(TextView tv,String str){
		List<String> strList = parseName(str);
		SpannableStringBuilder style=new SpannableStringBuilder(str);
		int searchFrom = 0;
		for(int i = 0;i < strList.size();i++){
			String mention = strList.get(i);
			// Advancing searchFrom makes repeated mentions such as "@A @A " map to successive
			// occurrences instead of both landing on the first.
			int start = str.indexOf(mention,searchFrom);
			searchFrom = start+mention.length();
			int end = start+mention.length();
		    style.setSpan(new MemberSpan(mention.substring(1,mention.length()-1)), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    style.setSpan(new StyleSpan(Typeface.BOLD),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		    // The colour is ARGB; the leading ff makes it fully opaque.
		    style.setSpan(new ForegroundColorSpan(0xffcc6600),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tv.setText(style);
		tv.setTypeface(Typeface.SANS_SERIF);//设置字体
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	 public List<String> parseName(String resultString){
    	   // Matches '@', then one or more CJK ideographs in U+4E00–U+9FA5, word characters or
    	   // hyphens, then exactly one colon, '|' or whitespace character. '|' counts because it
    	   // sits inside the character class. A mention at the very end of the text with no
    	   // terminator, such as "@Tom", is not matched.
    	   Pattern pattern=Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+[\\:|\\s]"); 
    	   Matcher matcher=pattern.matcher(resultString);
    	   List<String> list = new ArrayList<String>();
    	   // Matches come back in text order and do not overlap, which the forward search in
    	   // addMemberLink relies on.
    	   while(matcher.find()){
    		   list.add(matcher.group());
    	   }
    	   return list;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen directly; every other key goes to the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // These checks are independent ifs. A successful send matches both the reset block and one
        // reload block, and the reset runs first so the reload starts from offset 0.
        if(requestCode == LOGIN_REPLY_REQUEST_CODE && resultCode== LoginActivity.LOGIN_SUCCESS_CODE){
        	Intent in = new Intent(this, SendWalaActivity.class);
			in.putExtra("relatedid", commentid);
			in.putExtra("name", "");
			in.putExtra("body", body);
			in.putExtra("wala_type", 2);
			startActivityForResult(in, REPLY_REQUEST_CODE);
        }
        if(requestCode == LOGIN_USER_REQUEST_CODE && resultCode== LoginActivity.LOGIN_SUCCESS_CODE){
        	Intent in = new Intent(this, MemDetailActivity.class);
			in.putExtra("memberId", memberid);
			in.putExtra("nickName", nickname);
        	startActivity(in);
        }
        if(requestCode == LOGIN_RESHIP_REQUEST_CODE && resultCode== LoginActivity.LOGIN_SUCCESS_CODE){
        	Intent in = new Intent(this, SendWalaActivity.class);
			// This reship after login always uses this post's own commentid.
			in.putExtra("transferid", commentid);
			in.putExtra("name", "");
			in.putExtra("tag", "topic");
			in.putExtra("body", body);
			in.putExtra("wala_type", 3);
			startActivityForResult(in, RESHIP_REQUEST_CODE);
        }
        if(requestCode == LOGIN_MEMBER_REQUEST_CODE && resultCode== LoginActivity.LOGIN_SUCCESS_CODE){
        	// nickname was set by MemberSpan.onClick before the login started, so a new span
        	// replays that tap. A null widget is acceptable because onClick never reads it.
        	new MemberSpan(nickname).onClick(null);
        }
        if((requestCode == RESHIP_REQUEST_CODE || requestCode == REPLY_REQUEST_CODE) && resultCode== SendWalaActivity.SEND_SUCCESS_CODE){
        	// The reset only happens if a reply page was ever loaded; otherwise the paging fields
        	// are still at their initial 0.
        	if(recommentLists!=null){
        		recommentLists.clear();
        		commentListLayout.removeAllViews();
        		commentsFrom = 0;
        		commentCount = 0;
        	}
        }
        if(requestCode == RESHIP_REQUEST_CODE && resultCode== SendWalaActivity.SEND_SUCCESS_CODE){
        	// A reship refetches the whole post, refreshing the header counts; setCommentInfo then
        	// reloads the replies from the reset offset when the count is above zero.
        	getCommentTask = new GetCommentTask();
        	getCommentTask.execute(commentid);
        }
        if(requestCode == REPLY_REQUEST_CODE && resultCode== SendWalaActivity.SEND_SUCCESS_CODE){
        	// A reply only reloads the reply list from offset 0; the header counts are not
        	// refetched.
        	getReCommentListTask = new GetReCommentListTask();
			getReCommentListTask.execute(new String[]{commentsFrom+"",commentsNum+""});
        }
    }
	
	/**
	 * Clickable span for one mentioned nickname; opens that member's page by nickname, or sends
	 * the user to log in first.
	 */
	class MemberSpan extends ClickableSpan {
		private String name;
			MemberSpan(String name){
				this.name = name;
		}
		public void onClick(View widget) {
			// Storing the name lets onActivityResult rebuild this span after login. It also
			// replaces the post author's nickname that the avatar login path passes on.
			nickname = this.name;
			Integer user_state = (Integer) app.session.get("user_state");
	        if(user_state!=null && Constant.USER_STATE_LOGIN==user_state){
	        	Intent in = new Intent(WalaDetailActivity.this, MemDetailActivity.class);
	        	in.putExtra("nickName", name);
	        	startActivity(in);
	        }else{
	        	startActivityForResult(new Intent(WalaDetailActivity.this, LoginActivity.class), LOGIN_MEMBER_REQUEST_CODE);
	        }
		}
	}
	
	/**
	 * Appends one row per reply in the current page without clearing earlier rows, so pages
	 * accumulate in commentListLayout. An empty page adds no rows and sets no "more" listener.
	 */
	public void showCommentsView(){
		for(int i=0;i<recommentLists.size();i++){
			View child = LayoutInflater.from(this).inflate(R.layout.wala_item, null);
			final ReComment recomment = recommentLists.get(i);
			ViewHolder holder = new ViewHolder();
			holder.recommName = (TextView)child.findViewById(R.id.wala_item_nickname);
			holder.recommInfo = (TextView)child.findViewById(R.id.wala_item_content);
			holder.recommTime = (TextView)child.findViewById(R.id.wala_item_date);
			holder.replyBtn = (ImageView)child.findViewById(R.id.wala_item_reply);
			holder.recommName.setText(recomment.nickname);
			holder.recommInfo.setText(recomment.body);
			holder.recommTime.setText(recomment.addtime);
			// Replying to a single reply passes its recommentid as replyid and its body. The
			// result comes back under REPLY_REQUEST_CODE, just like a reply to the post.
			holder.replyBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent in = new Intent(WalaDetailActivity.this, SendWalaActivity.class);
					in.putExtra("relatedid", commentid);
					in.putExtra("replyid", recomment.recommentid);
					in.putExtra("name", "");
					in.putExtra("body", recomment.body);
					in.putExtra("wala_type", 2);
					startActivityForResult(in, REPLY_REQUEST_CODE);
				}
			});
			commentListLayout.addView(child);
			// The same listener is set again for every row; only the last one set stays in effect.
			moreCommentBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// The next offset equals the number of rows already shown. For example, 10
					// rows shown requests from 10.
					commentsFrom = commentListLayout.getChildCount();
					new GetReCommentListTask().execute(new String[]{commentsFrom+"",commentsNum+""});
				}
			});
		}
	}
	
	 /**
	  * Fetches the full comment by the id in params[0] behind a modal progress dialog. It returns
	  * 1 on success and -2 when the request or parse yields nothing.
	  */
	 class GetCommentTask extends AsyncTask<String, Void, Integer> {
		 
		 @Override
		 protected void onPreExecute() {
			 mProgressDialog = ProgressDialog.show(WalaDetailActivity.this, getString(R.string.load_title),
						getString(R.string.load_message));
			 // Back dismisses only the dialog; the task keeps running and onPostExecute still runs
			 // afterwards.
			 mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
			 super.onPreExecute();
		 }
		 
	        @Override
	        protected Integer doInBackground(String... params) {
	        	CommHttpClientUtil httpUtil = new CommHttpClientUtil();
	        	HashMap<String, String> postdata = new HashMap<String, String>();
	    		postdata.put("key", "YOUR_APP_KEY");
	    		// encryptCode is the MD5 of the app key concatenated with the app secret.
	    		postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
	    		postdata.put("commentid", params[0]);
	    		postdata.put("version", "1.0");
	    		postdata.put("appVersion", (String)app.session.get("version"));
	    		String url = "http://api.club.example/api/mobile/comment.xhtml";
	    		// Clearing the field first means a failed request cannot leave an older feed in
	    		// place; null after the call signals failure.
	    		mCommentFeed = null;
	    		try {
	    			// The null check right after this call relies on the listener having run
	    			// before makeHTTPRequest returns.
	    			httpUtil.makeHTTPRequest(url, postdata, null, new CommHttpClientUtil.OnResponseReceivedListener(){
	    				@Override
	    				public void onResponseReceived(InputStream response, int requestID) {
	    					if(response!=null){
	    						CommSAXParserUtil parserUtil = new CommSAXParserUtil();
								mCommentFeed = (CommentFeed)parserUtil.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,response);
	    					}
	    				}
	    			}, 1);
	    			if(mCommentFeed==null){
	    				// A null response or a null parse result is turned into an IOException, so
	    				// both paths return -2.
	    				throw (new IOException());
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
	            // An empty list means the post does not exist; this is logged and the preview is
	            // left as shown. Only the first entry is used.
	            if(result == -2 || mCommentFeed.getCommentList().isEmpty()){ // 哇啦不存在时列表为空
	            	Utils.Log(TAG, "GetCommentTask failure!");
	            }else if(result == 1){
	            	Utils.Log(TAG, "GetCommentTask success!");
	            	Comment comment = mCommentFeed.getCommentList().get(0);
	            	setCommentInfo(comment);
	            }
	        }
	 }
	 
	 /**
	  * Loads one page of replies for commentid, with params[0] as the "from" offset and params[1]
	  * as "maxnum", both sent as strings.
	  */
	 class GetReCommentListTask extends AsyncTask<String, Void, Integer> {
		 
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 commentProgress.setVisibility(View.VISIBLE);
		 }
		 
	        @Override
	        protected Integer doInBackground(String... params) {
	        	CommHttpClientUtil httpUtil = new CommHttpClientUtil();
	        	HashMap<String, String> postdata = new HashMap<String, String>();
	    		postdata.put("key", "YOUR_APP_KEY");
	    		postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
	    		postdata.put("commentid", commentid);
	    		postdata.put("from", params[0]);
	    		postdata.put("maxnum", params[1]);
	    		postdata.put("version", "1.0");
	    		postdata.put("appVersion", (String)app.session.get("version"));
	    		String url = "http://api.club.example/api/mobile/reCommentList.xhtml";
	    		reCommentFeed = null;
	    		try {
	    			httpUtil.makeHTTPRequest(url, postdata, null, new CommHttpClientUtil.OnResponseReceivedListener(){
	    				@Override
	    				public void onResponseReceived(InputStream response, int requestID) {
	    					if(response!=null){
	    						CommSAXParserUtil parserUtil = new CommSAXParserUtil();
	    						reCommentFeed = (ReCommentFeed)parserUtil.getFeed(CommSAXParserUtil.RECOMMENTHANDLER,response);
	    					}
	    				}
	    			}, 1);
	    			if(reCommentFeed==null){
	    				throw (new IOException());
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
	            commentProgress.setVisibility(View.GONE);
	            if(result == -2){
	            	Utils.Log(TAG, "GetReCommentListTask failure!");
	            }else if(result == 1){
	            	// A non-blank code is treated as a server error, and its error text is shown
	            	// in a toast.
	            	if(StringUtils.isNotBlank(reCommentFeed.code)){
	            		Utils.Log(TAG, "GetReCommentListTask failure! error:"+reCommentFeed.code+","+reCommentFeed.error);
	            		showToast(reCommentFeed.error);
	            	}else{
	            		Utils.Log(TAG, "GetReCommentListTask success!");
	            		// The cast requires the parser to return an ArrayList.
	            		recommentLists = (ArrayList<ReComment>)reCommentFeed.getReCommentList();
	            		commentCount = commentCount+recommentLists.size();
	            		// The "more" button shows only when the page came back full. From 0 with
	            		// 10 returned gives 10 == 10, so it is visible; 7 returned hides it. A
	            		// second full page from 10 gives 20 == 20.
	            		if(commentsFrom+commentsNum==commentCount){
	            			moreCommentBtn.setVisibility(View.VISIBLE);
	            		}else{
	            			moreCommentBtn.setVisibility(View.GONE);
	            		}
	            		showCommentsView();
	            	}
	            }
	        }
	 }
    
	 /**
	  * Groups one row's views while it is filled in showCommentsView; it is not attached to the
	  * row afterwards.
	  */
	 public class ViewHolder{  
	 
		 TextView recommName;//昵称
		 TextView recommInfo;//内容
		 TextView recommTime;//时间
		 ImageView replyBtn;//回复
	 
	 }  
}
