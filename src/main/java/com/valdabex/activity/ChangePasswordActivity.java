/*
 * Lets the user change their password. Three fields are read and checked; when they are valid, the
 * passwords are written onto the User passed in the Intent and sent with
 * ValdabexDao.updateUserPass. The network callbacks report back only by sending Messages to
 * handler, which dismisses the progress dialog, toasts the result and closes the screen on
 * success. Both the in-page confirm button and the nav bar's right button call save.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.User;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

/** 
 * @ClassName: ChangePasswordActivity 
 * @Description: 重置密码界面 
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_old_passwd, edit_new_passwd, edit_confirm_passwd;
    private Button btn_confirm, btn_back, btn_ok;
    private TextView navTextView;

    /**
     * Supplied as the "USER" extra; save writes the entered passwords onto this object before
     * sending it.
     */
    private User user;

    String oldPass, newPass, confirmPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // 取得从上一个Activity当中传递过来的Intent对象
        try {
            // Any failure reading the extra is swallowed, leaving user null.
            user = (User) getIntent().getSerializableExtra("USER");
        } catch (Exception e) {
        }
        context = this;
        sender = new HttpSender(context);
        initNav();
        initView();
    }

    private void initView() {
        edit_old_passwd = (EditText) findViewById(R.id.edit_old_passwd);
        edit_new_passwd = (EditText) findViewById(R.id.edit_new_passwd);
        edit_confirm_passwd = (EditText) findViewById(R.id.edit_confirm_passwd);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    private void initNav() {
        btn_back = (Button) findViewById(R.id.titleBtn_left);
        navTextView = (TextView) findViewById(R.id.titleText);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setBackgroundResource(R.drawable.nav_back);

        navTextView.setText("修改密码");
        btn_back.setOnClickListener(this);

        btn_ok = (Button) findViewById(R.id.titleBtn_right);
        // Hidden with GONE, yet its text, background and listener are still set, so making it
        // visible is enough to get a second save button.
        btn_ok.setVisibility(View.GONE);
        btn_ok.setText("保存");
        btn_ok.setBackgroundResource(R.drawable.nav_ok);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBtn_left:
                finish();
                break;
            case R.id.btn_confirm:
                save();
                break;
            case R.id.titleBtn_right:
                save();
                break;
        }
    }

    private void save() {
        // Each value is trimmed, so spaces around a password are dropped: " abc1 " is sent as
        // "abc1".
        oldPass = edit_old_passwd.getText().toString().trim();

        newPass = edit_new_passwd.getText().toString().trim();

        confirmPass = edit_confirm_passwd.getText().toString().trim();

        // Emptiness is checked before equality, so two empty new-password fields get the
        // enter-password toast instead of passing the match check.
        if (oldPass == null || newPass == null || confirmPass == null 
                || oldPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()) {
            SystemLog.toastMsg(context, "请输入密码", 1000);
        } else if (newPass.equals(confirmPass)) {
            // Only these two fields change; the rest of user is sent as received.
            user.oldPass = oldPass;
            user.newPass = newPass;
            // 网络更新
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SystemUtil.createDialog(context, "正在修改密码");
                    updateUserInfo(user);
                }
            });
        } else {
            SystemLog.toastMsg(context, "请确认密码", 1000);
        }
    }

    /**
     * Outcome codes sent to handler: 1 for success, and 0 with the error text in msg.obj for both
     * a transport failure and a server error.
     */
    public void updateUserInfo(User user) {
        ValdabexDao.updateUserPass(user, new ResponseHandler<Void>() {
            @Override
            public void success(Void data, HttpResponse response) {
                super.success(data, response);
                Logger.logger("update userInfo success");
                handler.sendEmptyMessage(1);
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                Logger.logger("update userInfo error:" + error.toString());
                Message msg = new Message();
                msg.obj = error.toString();
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                Logger.logger("update userInfo  error:" + message);
                Message msg = new Message();
                msg.obj = message;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that built the activity, so the
     * dialog, toast and finish calls run there whichever thread delivered the network callback.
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
                case 1:
                    SystemLog.toastMsg(context, "密码修改成功！", 1000);
                    ((Activity) context).finish();
                    break;
            }
        }
    };

}
