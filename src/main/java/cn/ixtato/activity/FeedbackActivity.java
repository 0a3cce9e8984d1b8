/*
 * Shows a feedback form with a note field and a nickname field and submits both to a server
 * address. The submit button's click handler checks the trimmed lengths first: both fields must be
 * non-empty, the note at most 50 characters and the nickname at most 10. Only then does
 * startDownLoadTask show the waiting dialog and hand a feedback-type request to the bound service.
 * downLoadfinish receives the reply, shows a toast, notifies an optional listener on success and
 * closes the dialog.
 */
package cn.ixtato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements
		DownloaderDelegate {
	private EditText note = null;
	private EditText nickName = null;
	private Button submit = null;
	/**
	 * Default submission address; setFeedback_url can replace it, and startDownLoadTask reads it
	 * again on every submission, so a change affects the next submit.
	 */
	private String feedback_url = "http://203.0.113.10/idea/index.php?action=main-PutNote";

	/**
	 * Optional callback; while it is null, a successful submission only shows the toast.
	 */
	private OnSendFeedbackListener m_sendFeedbackListener = null;

	public String getFeedback_url() {
		return feedback_url;
	}

	public void setFeedback_url(String feedback_url) {
		this.feedback_url = feedback_url;
	}

	/**
	 * 设置意见反馈发送成功监听器
	 * 
	 * @param sendFeedbackListener
	 *            OnSendFeedbackListener接口对象
	 * */
	public void setSendFeedbackListener(
			OnSendFeedbackListener sendFeedbackListener) {
		m_sendFeedbackListener = sendFeedbackListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentTitle(R.string.feedback);
		setNavBackButton(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清除输入框标记
		note.setTag("");
		// note and nickName must already be assigned by findViews before the first resume,
		// otherwise these calls throw NullPointerException.
		nickName.setTag("");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onserviceBinded() {

	}

	@Override
	protected void initializeAdapter() {

	}

	@Override
	protected View setContentView() { // 初始化布局
		return inflater.inflate(R.layout.activity_feedback, null);
	}

	@Override
	protected void findViews() { // 初始化布局中的控件
		super.findViews();

		note = (EditText) findViewById(R.id.feedback_note);
		nickName = (EditText) findViewById(R.id.feedback_nickname);
		submit = (Button) findViewById(R.id.feedback_submit);
	}

	@Override
	public void startDownLoadTask() {
		try {
			// 显示等待窗口，屏蔽界面
			showWaitingDialog();

			// 数据获取
			RequestData qData = new RequestData();

			// The type must match the case in downLoadfinish. Any other type is ignored there, and
			// the waiting dialog is never cancelled.
			qData.setDataType(Const.G_FEEDBACK_TYPE);

			// The trimmed texts are sent, matching the trimmed lengths that onClick validated, so
			// leading or trailing spaces never reach the server.
			String nodeStr = note.getText().toString().trim();
			String nickNameStr = nickName.getText().toString().trim();

			qData.getParamList().put("note", nodeStr);
			qData.getParamList().put("nickname", nickNameStr);

			// 设置feedback_url提交反馈地址
			qData.setDataURL(feedback_url);
			// 开始作业
			m_service.doWork(qData, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void downLoadfinish(ResultData result) {

		// Only the feedback type is handled; a result of any other type does nothing, including
		// leaving the dialog open.
		switch (result.getResultType()) {
		// Success needs both a non-error state and a reply text exactly equal to "1"; a reply of
		// "0" or " 1" shows the failure toast and the listener is not called.
		case Const.G_FEEDBACK_TYPE:
			// 请求成功
			if (result.getResultState() != Const.G_ERROR) {

				// 根据后台数据确定反馈是否成功
				if (result.getResultText().equals("1")) {
					Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();

					// 如果已经设置了监听器则通知发送成功
					if (m_sendFeedbackListener != null) {
						m_sendFeedbackListener.onSendFeedbackSucceed();
					}
				} else {
					Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
				}

			} else {
				LogUtil.e("ResultData", "结果错误");
				Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
			}
			// Reached on both the success and failure branches, so the dialog shown by
			// startDownLoadTask closes once the feedback reply arrives.
			cancelWaitingDialog();
			break;
		}
	}

	@Override
	protected void setListensers() {
		super.setListensers();

		// 点击提交按钮，进行提交操作
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 昵称或意见内容为空时提示信息
				if (note.getText().toString().trim().length() >= 1
						&& nickName.getText().toString().trim().length() >= 1) {
					
					// Checks run in order: emptiness first, then note length, then nickname
					// length. For example, a 51-character note with an empty nickname gets the
					// empty-field message. Length counts Java chars, so a 50-character Chinese
					// note passes.
					if(note.getText().toString().trim().length() > 50){
						Toast.makeText(FeedbackActivity.this, "意见内容不能超过50个字", Toast.LENGTH_SHORT).show();
					}else if(nickName.getText().toString().trim().length() > 10){
						Toast.makeText(FeedbackActivity.this, "昵称不能超过10个字", Toast.LENGTH_SHORT).show();
					}else{
						// 调用数据下载，提交意见反馈信息
						startDownLoadTask();
					}

				} else {
					Toast.makeText(FeedbackActivity.this, "昵称或意见内容不能为空", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 发送意见反馈成功监听器
	 */
	public interface OnSendFeedbackListener {

		/**
		 * 发送意见反馈成功时调用
		 */
		void onSendFeedbackSucceed();
	}
}
