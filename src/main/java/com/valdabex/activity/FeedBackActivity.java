/*
 * Collects a feedback message and sends it with the current user's details through ValdabexDao.
 * The right title button fills a Feedbacks object from SystemUtil and the text field, then calls
 * uploadContactInfo, which shows a progress dialog while sending. Success shows a toast and closes
 * the activity; an error or a network failure shows the reason and keeps the screen open so the
 * user can retry. createExitDialog offers the choice to leave or to clear the text and write more.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.Feedbacks;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDialog;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	private  Button btn_back,btn_ok,btn_contact_send;
	private EditText contact_msg_text;
	private String contactInfo;
	CustomDialog customDialog;
	/**
	 * Every message first dismisses the progress dialog. Message 0 toasts msg.obj, and message 1
	 * opens the follow-up dialog.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SystemUtil.dismiessDialog();
			switch(msg.what){
			case 0:
				SystemLog.toastMsg(context,msg.obj.toString(),1000);
				break;
			case 1:
				createExitDialog();
				break;
			}
			
		};
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		context=this;
		sender=new HttpSender(context);
		initNav();
		initView();
	}
	private void initView(){
		contact_msg_text=(EditText) findViewById(R.id.contact_msg_text);
      
	}

	private void initNav(){
		btn_back=(Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);
		btn_ok=(Button) findViewById(R.id.titleBtn_right);
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titleBtn_left:
			finish();
			break;

		case R.id.titleBtn_right:
			Feedbacks feedbacks=new Feedbacks();
			// The stored user id must be a decimal integer string, because Integer.parseInt throws
			// otherwise.
			feedbacks.userSN =Integer.parseInt(SystemUtil.getUserId());

			feedbacks.userName=SystemUtil.getUserName();
			feedbacks.companyName=SystemUtil.getCompanyId();
			// The timestamp is the current time formatted as year-month-day hours:minutes:seconds.
			feedbacks.timeStamp=SystemUtil.getDate("yyyy-MM-dd HH:mm:ss");
			// The text is sent as typed; an empty field still sends a feedback with empty content.
			feedbacks.context=contact_msg_text.getText().toString();
			uploadContactInfo(feedbacks);
			break;


		case R.id.titleBtn_left1:
			finish();
			break;
		}

	}
	/**
	 * Builds a dialog that cannot be dismissed by touching outside it. Its cancel button closes
	 * the dialog and the activity; its OK button closes only the dialog and empties the text field
	 * for a new message.
	 */
	public void createExitDialog(){
		customDialog=new CustomDialog(context,R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);

		customDialog.show();
		customDialog.dialogTitle.setText("提示");
		customDialog.dialogText.setText("谢谢您的反馈，还有什么想告诉我的吗？");
		customDialog.cancleBtn.setText("没有了");
		customDialog.cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				((Activity)context).finish();
			}
		});
		customDialog.okBtn.setText("再说两句");
		customDialog.okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				contact_msg_text.setText("");
			}
		});
	}
	/**
	 * 反馈意见
	 */


	private void uploadContactInfo(Feedbacks  feedbacks) {
		// The progress dialog is dismissed in all three outcomes below.
		SystemUtil.createDialog(this, "正在发送反馈...");

		ValdabexDao.addFeedBacks(feedbacks, new ResponseHandler<Void>(){


			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "发送成功", 1000);
				// Only success closes the activity.
				finish();
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				// Errors stay on screen for 3000 ms, longer than the 1000 ms success toast.
				SystemLog.toastMsg(FeedBackActivity.this, message, 3000);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(FeedBackActivity.this, error.toString(), 3000);
			}
		});

	}
    
}
