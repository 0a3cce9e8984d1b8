/*
 * Collects a feedback text and a contact value, checks them on the device, and posts them as form
 * parameters to a feedback endpoint through the finalHttp client. Each outcome is shown in a
 * toast. The text must be 1 to 50 characters after trimming, and the contact must be all digits or
 * match an email pattern. Both the on-screen back button and the hardware back key return through
 * NewsTabActivityGroup's tab stack instead of finishing the activity.
 */
package cntv.mbdd.news.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ixtato.activity.FeedbackActivity;

import cntv.mbdd.news.R;
import cn.ixtato.util.CntvUtils;

import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedbackActivity extends BaseActivity implements View.OnClickListener{

	private EditText note;
	private EditText nickName;
	private Button submit;

	private ImageButton backButton;

	FeedbackActivity.OnSendFeedbackListener sendFeedbackListener = new FeedbackActivity.OnSendFeedbackListener() {

		@Override
		public void onSendFeedbackSucceed() {

		}
	};

	// 是否全部为数字
	public boolean isAllDigit(String contact) {
		// matches() must cover the whole string, so "13800" passes and "138-00" fails; blank or
		// whitespace-only input returns false before the pattern is tried.
		Pattern digits = Pattern.compile("[0-9]*");
		if (contact == null || contact.trim().length() == 0) {
			return false;
		} else {
			return digits.matcher(contact).matches();
		}
	}

	// 是否为合法的邮箱地址
	public static boolean isLegalEmail(String email) {
		Pattern emailer = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		if (email == null || email.trim().length() == 0) {
			return false;
		} else {
			return emailer.matcher(email).matches();
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity_feedback);

		note = (EditText) findViewById(R.id.feedback_note);
		nickName = (EditText) findViewById(R.id.feedback_nickname);
		submit = (Button) findViewById(R.id.feedback_submit);

		// The shared navigation bar is hidden only when the inflated layout contains it.
		RelativeLayout mbRl = (RelativeLayout)findViewById(R.id.base_activity_navigation);
		if(mbRl!=null){
			mbRl.setVisibility(View.GONE);
		}

		backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsTabActivityGroup.backtoPreviousTab();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in a fixed order (empty fields, then the 50-character limit on the
				// text, then the contact format), and each failure shows its own toast and stops
				// before any request; "abc" as a contact fails both the digit and the email test.
				if (note.getText().toString().trim().length() < 1
						|| nickName.getText().toString().trim().length() < 1) {
					Toast.makeText(NewsFeedbackActivity.this, "联系方式或意见内容不能为空",Toast.LENGTH_SHORT).show();
					return;
				} else if (note.getText().toString().trim().length() > 50) {
					Toast.makeText(NewsFeedbackActivity.this, "意见内容不能超过50个字",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!(isAllDigit(nickName.getText().toString().trim()))
						&& !(isLegalEmail(nickName.getText().toString().trim()))) {
					Toast.makeText(NewsFeedbackActivity.this, "您输入的联系方式有误!",Toast.LENGTH_SHORT).show();
					return;
				}

				final String feedbackUrl = "http://203.0.113.10/index.php?action=feedback-creat";

				Log.i("zl", "feedbackUrl = " + feedbackUrl);
				
				// Both the text and the contact are sent trimmed, the same values that passed
				// validation, together with the platform name, app version and OS release.
				AjaxParams params=new AjaxParams();
				params.put("content", note.getText().toString().trim());
				params.put("contact", nickName.getText().toString().trim());
				params.put("appplat", "android");
				params.put("appversion", CntvUtils.getAppVersion(NewsFeedbackActivity.this, "xwlb_v"));
				params.put("phoneversion", Build.VERSION.RELEASE);
				// The post is asynchronous, so onClick returns at once and the result arrives in
				// the callbacks below.
				finalHttp.post(feedbackUrl,params , new AjaxCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						Log.i("zl", "result = " + result);

						// A null or blank body, a body that is not valid JSON, or one without
						// "errtype" all end in the success toast; only a parsed non-zero errtype
						// shows the server's "msg".
						if(result!=null&&!"".equals(result.trim())){
							try {
								JSONObject jsonObj = new JSONObject(result);
								if(jsonObj.getInt("errtype")==0){
									Toast.makeText(NewsFeedbackActivity.this,R.string.feedback_submit_success,Toast.LENGTH_SHORT).show();

									// This only sets the animation pair for the next activity
									// transition; nothing here navigates away.
									NewsFeedbackActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
								}else{
									String errMsg = jsonObj.getString("msg");
									Toast.makeText(NewsFeedbackActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(NewsFeedbackActivity.this,R.string.feedback_submit_success,Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(NewsFeedbackActivity.this,R.string.feedback_submit_success,Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// Any transport failure gets the generic network message, whatever the
						// cause.
						Toast.makeText(NewsFeedbackActivity.this,R.string.network_exception,Toast.LENGTH_SHORT).show();
					}

				});

			}

		});

	}


	protected void initDataOnSucess(String result) {

	}

	protected void initDataOnFailure() {


	}

	/**
	 * The back key is consumed and returns true even when the tab stack is empty and nothing
	 * changes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean v = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	NewsTabActivityGroup.backtoPreviousTab();
        	v = true;
        } else{
        	v = super.onKeyDown(keyCode, event);
        }
		return v;
	}

	/**
	 * The activity is registered as a click listener, but its own method does nothing; the real
	 * clicks go to the anonymous listeners set in onCreate.
	 */
	public void onClick(View arg0) {
		
	}

}
