/*
 * Shows the installed version and a contact number, and checks a server for a newer build. Tapping
 * the update row runs chechUpdate on a worker thread. That thread sends the version through
 * HttpSender, parses a fixed-width reply and posts the result to handler. A what 4 message opens
 * the download dialog, whose OK button starts downlaodApk. The worker writes updateBean and MD5
 * before it posts, and the dialog and the download callback read them later, so the dialog must
 * only be built after a what 4 message.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.bean.UpdateBean;
import com.valdabex.listeners.FileListener;
import com.valdabex.utils.FileUtil;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Services;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDownlaodDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class AboutActivity extends BaseActivity implements OnClickListener {

	private Button btn_back;
	private TextView navTextView;

	private TextView about_contact_text;
	private LinearLayout btn_about_contact;

	// 检查更新
	private LinearLayout btn_about_check_update;
	private TextView about_check_update_text;
	/**
	 * Created in createDownloadDialog; the downlaodApk callbacks use it directly, so a download
	 * must only start after the dialog exists.
	 */
	private CustomDownlaodDialog customDownlaodDialog;
	/**更新信息类*/
	private UpdateBean updateBean;
	/** 校验码 */
	private String MD5;
	/** 是否要取消下载 */
	private boolean isCancle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		context = this;
		sender = new HttpSender(context);
		// Requires the launching Intent to carry extras; the INTENT_TYPE string becomes the title
		// text in initNav.
		String type = this.getIntent().getExtras().getString("INTENT_TYPE");
		initNav(type);
		initView();
	}

	private void initView() {
		btn_about_contact = (LinearLayout) findViewById(R.id.btn_about_contact);
		btn_about_check_update = (LinearLayout) findViewById(R.id.btn_about_check_update);
		about_contact_text = (TextView) findViewById(R.id.about_contact_text);
		about_check_update_text = (TextView) findViewById(R.id.about_check_update_text);

		btn_about_contact.setOnClickListener(this);
		btn_about_check_update.setOnClickListener(this);

		PackageInfo info;
		try {
			// The update row shows the installed versionName; if the package lookup fails, the
			// label keeps its layout text.
			info = ValdaBexApplication.getInstance().getContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			about_check_update_text.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initNav(String type) {
		btn_back = (Button) this.findViewById(R.id.titleBtn_left);
		navTextView = (TextView) this.findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);
		// Concatenating with "" shows a null type as the text "null" instead of throwing.
		navTextView.setText(""+type);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_about_contact:
			// Opens the dialer with the number shown in the contact label; a label that is empty
			// after trimming opens nothing.
			String phone = about_contact_text.getText().toString().trim();
			if (phone != null && !phone.isEmpty()) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone));
				startActivity(dialIntent);
			}
			break;

		case R.id.btn_about_check_update:
			chechUpdate();
			break;

		case R.id.titleBtn_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void chechUpdate() {
		// handleMessage calls dismiessDialog for every message, which closes this progress dialog,
		// so each exit path of the thread sends exactly one message.
		SystemUtil.createDialog(context, "正在检查更新");
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {

					PackageInfo packageInfo = ValdaBexApplication.getInstance()
							.getContext()
							.getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					String verson = packageInfo.versionName;
					int lai = verson.length();
					// substring(1, lai) drops the first character of versionName, so "V2.1" is
					// sent as "2.1".
					byte[] sendData = Services.packCheckUdate("00", verson
							.substring(1, lai));

					byte[] data = sender.sendData(sendData);

					// 校验数据返回码

					int cursor = 0;
					int fieldSize = 0;

					fieldSize = 5;
					byte[] Rescode = new byte[fieldSize];
					System.arraycopy(data, cursor, Rescode, 0, Rescode.length);
					String Rescoded = new String(Rescode, "UTF-8").trim();
					cursor += Rescode.length;

					fieldSize = 45;
					byte[] Resmsg = new byte[fieldSize];
					System.arraycopy(data, cursor, Resmsg, 0, Resmsg.length);
					String Resmsgd = new String(Resmsg, "UTF-8").trim();
					cursor += Resmsg.length;

					// Only "00000" goes on; any other code toasts the server's 45-byte message as
					// it stands.
					if ("00000".equals(Rescoded)) {

						// 校验后置码
						fieldSize = 5;
						byte[] tiaojianRescode = new byte[fieldSize];
						System.arraycopy(data, cursor, tiaojianRescode, 0,
								tiaojianRescode.length);
						String tiaojianRescoded = new String(tiaojianRescode,
								"UTF-8").trim();
						cursor += tiaojianRescode.length;

						if ("00000".equals(tiaojianRescoded)) {
							// 判断更新标志位 1-更新，0-不更新
							fieldSize = 1;
							byte[] updateFlag = new byte[fieldSize];
							System.arraycopy(data, cursor, updateFlag, 0,
									updateFlag.length);
							String updateFlagVal = new String(updateFlag,
									"UTF-8").trim();
							cursor += updateFlag.length;

							if (updateFlagVal.equals("1")) {
								// 最新版本
								fieldSize = 32;
								byte[] version = new byte[fieldSize];
								System.arraycopy(data, cursor, version, 0,
										version.length);
								String versionVal = new String(version, "UTF-8")
										.trim();
								cursor += version.length;

								// 更新地址
								fieldSize = 256;
								byte[] url = new byte[fieldSize];
								System.arraycopy(data, cursor, url, 0, url.length);
								String urlVal = new String(url, "UTF-8").trim();
								cursor += url.length;

								// 更新内容
								fieldSize = 256;
								byte[] info = new byte[fieldSize];
								System.arraycopy(data, cursor, info, 0,
										info.length);
								String infoVal = new String(info, "UTF-8")
										.trim();
								cursor += info.length;

								// 校验码
								fieldSize = 32;
								byte[] md5 = new byte[fieldSize];
								System.arraycopy(data, cursor, md5, 0, md5.length);
								// Kept in the MD5 field so OnSuccess can compare it with the
								// checksum of the downloaded file.
								MD5 = new String(md5, "UTF-8").trim();
								cursor += md5.length;

								updateBean = new UpdateBean();
								updateBean.flag = updateFlagVal;
								updateBean.version = versionVal;
								updateBean.url = urlVal;
								updateBean.desc = infoVal;
								// msg.obj carries the bean, but createDownloadDialog reads the
								// updateBean field instead.
								msg.obj = updateBean;
								msg.what = 4;
								handler.sendMessage(msg);
							} else {
								msg.obj = "暂无更新";
								msg.what = 3;
								handler.sendMessage(msg);// 暂无更新
							}
						} else {
							msg.obj = "更新失败";
							msg.what = 3;
							handler.sendMessage(msg);
						}
					} else {
						msg.obj = Resmsgd;
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					SystemUtil.logger(e.toString());
					msg.obj = "更新失败";
					msg.what = 3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					SystemUtil.logger(e.toString());
					msg.obj = "更新失败";
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 下载新版本
	 * @param fileUrl
	 */
	public void downlaodApk(String fileUrl) {
		// Saves the download as "Ctbox.apk"; the listener callbacks drive the dialog's progress
		// bar, title and OK button.
		new FileUtil().downlaodFile(fileUrl, 20000, "", "Ctbox.apk",
				new FileListener() {
					@Override
					public void OnStart() {
						customDownlaodDialog.dialog_process_layout
								.setVisibility(View.VISIBLE);
						customDownlaodDialog.dialogTitle
								.setText("开始下载");
						customDownlaodDialog.dialog_process.setProgress(0);
						customDownlaodDialog.dialog_process_text
								.setText("0%");
						// OK stays disabled while downloading. OnError and a checksum mismatch
						// re-enable it as "重试", and its unchanged listener then calls downlaodApk
						// again.
						customDownlaodDialog.okBtn.setEnabled(false);
					}

					@Override
					public void OnProcess(int complete) {
						SystemUtil.logger("download----->" + complete + "%");
						customDownlaodDialog.dialog_process
								.setProgress(complete);
						customDownlaodDialog.dialog_process_text
								.setText(complete + "%");
					}

					@Override
					public void OnError(String info) {
						SystemUtil.logger("----->error  info:" + info);
						customDownlaodDialog.dialogTitle.setText("下载失败");
						customDownlaodDialog.okBtn.setText("重试");
						customDownlaodDialog.okBtn.setEnabled(true);
						customDownlaodDialog.dialog_process_layout
								.setVisibility(View.GONE);
					}

					@Override
					public void OnSuccess(boolean stutas, String info) {
						// After a cancel the finished file is ignored, with no check and no
						// install; info is used as the downloaded file path.
						if (!isCancle) {
							File f = new File(info);
							String md5 = SystemUtil.getMd5ByFile(info);
							// The checksum comparison ignores case. On a match, the app installs
							// from the files-directory path built below and closes the dialog.
							if(md5.equalsIgnoreCase(MD5)){//校验通过
								String filePath = "data/"
										+ "data"
										+ "/"
										+ ValdaBexApplication.getInstance()
												.getPackageName() + "/files/"
										+ "Ctbox.apk";
								FileUtil.installApk(filePath);
								customDownlaodDialog.dismiss();//更新完成
							}else{//校验失败
								// On a mismatch the bar is set to full, the title shows failure
								// and OK becomes a retry button.
								customDownlaodDialog.dialog_process.setProgress(100);
								customDownlaodDialog.dialogTitle
								.setText("更新失败");
								customDownlaodDialog.okBtn.setText("重试");
								customDownlaodDialog.okBtn.setEnabled(true);
							}
							
						}
					}
				});
	}

	/**
	 * 创建更新soft或者app版本的dialog
	 */
	public void createDownloadDialog() {
		// A new dialog is built for each what 4 message, showing the new version and its
		// description from updateBean.
		customDownlaodDialog = new CustomDownlaodDialog(context,
				R.style.dialog);
		customDownlaodDialog.setCanceledOnTouchOutside(false);
		customDownlaodDialog.show();
		customDownlaodDialog.dialogTitle.setText("应用更新");
		customDownlaodDialog.dialogText.setText("新版本:"
				+ updateBean.version + "\n" + updateBean.desc);
		customDownlaodDialog.cancleBtn.setText("取消");
		// Reset here so that an earlier cancel does not suppress the completion of this download.
		isCancle = false;
		customDownlaodDialog.cancleBtn
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDownlaodDialog.dismiss();
						// Only dismisses the dialog and sets the flag; a running download goes on,
						// but OnSuccess then skips the install.
						isCancle = true;
					}
				});
		customDownlaodDialog.okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downlaodApk(updateBean.url);
			}
		});

	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages run on
	 * that thread's looper. what 0 and 3 toast msg.obj; what 4 builds the download dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SystemUtil.dismiessDialog();
			switch (msg.what) {

			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			case 3:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			case 4:
				createDownloadDialog();
				break;
			}
		}
	};

}
