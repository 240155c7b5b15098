/*
 * Runs a password-recovery screen that works by phone number. It first checks the phone and asks
 * the server for an SMS code, then shows a 60-second countdown on the code button, and finally
 * sends the phone and code and shows the email address the server returns. Each network call runs
 * on its own thread and reports back only by posting a numbered Message to the single handler,
 * which does all UI work on the main thread. The countdown starts only after the server confirms
 * the code was sent. It reads isCancle and cancleType, which the handler sets.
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

import com.valdabex.R;
import com.valdabex.utils.Config;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Services;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
    private Button btn_back;
    private TextView navTextView;
    private EditText edit_find_phone,edit_find_vildcode,edit_find_old_passwd,edit_find_new_passwd,edit_find_comfirm_passwd;
    private Button btn_find_get_vildcode,btn_find_save;
    /**
     * userPhone is overwritten before each request, and the handler reads it for the "sent" toast.
     */
    private String userPhone,vildCode;
    /**
     * Decides which label the countdown thread posts when it ends: 0 posts message 3 ("重获验证码") and
     * 1 posts message 4 ("获取验证码"). Handler cases 5, 6 and 7 set it to 1.
     */
    private int cancleType=0;//0停止计时，1执行去掉处理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_passwd);
        context = this;
        initNav();
        initView();
        // The sender is created here, before any click can start a network thread that uses it.
        sender=new HttpSender(context);
    }

    private void initView(){
        edit_find_phone=(EditText)findViewById(R.id.edit_find_phone);
        edit_find_vildcode=(EditText)findViewById(R.id.edit_find_vildcode);
        edit_find_old_passwd=(EditText)findViewById(R.id.edit_find_old_passwd);
        edit_find_new_passwd=(EditText)findViewById(R.id.edit_find_new_passwd);
        edit_find_comfirm_passwd=(EditText)findViewById(R.id.edit_find_comfirm_passwd);
        btn_find_get_vildcode=(Button)findViewById(R.id.btn_find_get_vildcode);
        btn_find_save=(Button)findViewById(R.id.btn_find_save);
        btn_find_save.setOnClickListener(this);
        btn_find_get_vildcode.setOnClickListener(this);
    }

    private void initNav() {
        btn_back = (Button)findViewById(R.id.titleBtn_left);
        navTextView = (TextView)findViewById(R.id.titleText);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setBackgroundResource(R.drawable.nav_back);
        navTextView.setText("找回密码");
        btn_back.setOnClickListener(this);
    }
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the back button, the get-code button and the save button.
        switch (v.getId()) {
            case R.id.titleBtn_left:
                finish();
                break;
            case R.id.btn_find_get_vildcode:
                getVildCode();
                break;
            case R.id.btn_find_save:
                findByPhone();
                break;
            default:
                break;
        }
    }
    private Thread smsThread;
    /**
     * The no-argument Handler binds to the looper of the thread that builds it, which is the main
     * thread, because field initialisers run when the activity is constructed. Every message first
     * dismisses the progress dialog, including countdown ticks. The codes are: 0 send failure with
     * text, 1 code sent, 2 tick, 3 countdown ended, 4 countdown ended after cancel, 5 recovery
     * failed, 6 recovery succeeded with email, 7 exception.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SystemUtil.dismiessDialog();
            switch(msg.what) {
                case 0:
                    SystemLog.toastMsg(context, "验证码发送失败！错误:"+msg.obj.toString(), 1000);
                    break;
                case 1:
                    SystemLog.toastMsg(context, "系统已发送验证码到"+userPhone+"请注意查收！", 1000);
                    // The countdown starts only after the server confirms the code was sent.
                    sendVildCode();
                    break;
                case 2:
                    // Each tick shows the seconds left. For example, one second after the start it
                    // reads "59秒后重获", and clicks are blocked until message 3 or 4 arrives.
                    btn_find_get_vildcode.setText(msg.obj.toString()+"秒后重获");
                    btn_find_get_vildcode.setClickable(false);
                    break;
                case 3:
                	btn_find_get_vildcode.setText("重获验证码");
                	btn_find_get_vildcode.setClickable(true);
                    break;
                case 4:
                	btn_find_get_vildcode.setText("获取验证码");
                	btn_find_get_vildcode.setClickable(true);
                    break;
                case 5:
                	SystemLog.toastMsg(context, "找回密码失败", 1000);
                	// Failure and exception leave isCancle false, so a running countdown keeps
                	// going, but cancleType=1 makes it end on "获取验证码".
                	isCancle=false;
                	cancleType=1;
                    break;
                case 6:
                	SystemLog.toastMsg(context, "找回密码成功，请到注册邮箱:"+msg.obj.toString().trim()+"根据提示进行操作！！", 3000);
                	// Success sets isCancle true, so the countdown loop exits at its next check
                	// before the activity finishes.
                	isCancle=true;
                	cancleType=1;
                    ((Activity)context).finish();
                    break;
                case 7:
                	SystemLog.toastMsg(context, "通讯异常", 1000);
                    isCancle=false;
                    cancleType=1;
                    break;
            }
        }
    };
    private void sendVildCode()
    {

        // No code here dismisses this dialog directly; the first handler message closes it,
        // whether that is a tick or a result.
        SystemUtil.createDialog(context,"发送验证码");
        // Interrupting the previous countdown makes its sleep throw, and it returns without
        // posting an end message. This keeps a single thread updating the button.
        if(smsThread!=null)
        {
            smsThread.interrupt();
            smsThread=null;
        }
        smsThread=new Thread(new Runnable() {
            // Each countdown thread has its own counter. There are 60 one-second ticks, and the
            // last one shows "0秒后重获" before the end message is posted.
            int time=60;

            @Override
            public void run() {
                while(!isCancle&&time>0){
                    try {
                        Thread.sleep(1000);
                        time--;
                        Message message = new Message();
                        message.what = 2;
                        message.obj = time + "";
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // If neither value matches, no end message is sent, and the button stays disabled
                // on its last tick text.
                if(cancleType==0)
                {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }else
                if(cancleType==1) {
                    Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
                }
                smsThread.interrupt();
            }
        }
        );
        smsThread.start();

    }
    public void getVildCode() {
        // The input is not trimmed here, so surrounding spaces fail the pattern below.
        userPhone=edit_find_phone.getText().toString();
        // Accepts "1", then one character from the bracketed class, then a digit, then 4 to 8
        // digits: 7 to 11 characters in all. For example, "13812345678" matches.
        Pattern patternPhone = Pattern.compile("^1[3|5|7|8][0-9]\\d{4,8}$");
        Matcher matchPhone = patternPhone.matcher(userPhone);
        // The config must be loaded before the thread reads the IMSI and IMEI from it.
        config=config= Config.getInstance(this);
        // An empty string would also fail the pattern; this check runs first only to give its own
        // prompt.
        if ("".equals(userPhone)) {
            SystemLog.toastMsg(context, "请输入手机号", 1000);
        } else if (!matchPhone.matches()) {
            SystemLog.toastMsg(context, "请输入正确手机号", 1000);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Message msg=new Message();
                        byte[] packMsg=Services.packGetSmsAuthCode("01",userPhone,config.getImsi(),config.getImei());
                        byte[] resultMsg=sender.sendData(packMsg);
                        // The reply has three fixed fields: a 5-byte response code (0–4), a
                        // 45-byte message (5–49) and a 5-byte data code (50–54). Each is decoded
                        // as UTF-8 and trimmed. A reply shorter than the fields read makes
                        // System.arraycopy throw, which reaches the catch and posts 7.
                        int offset=0;
                        byte[]resopneCode=new byte[5];
                        System.arraycopy(resultMsg, offset, resopneCode, 0, resopneCode.length);
                        String resopneCodeStr=new String(resopneCode, "UTF-8").trim();
                        offset+=resopneCode.length;
                        byte[]dataResopneMsg=new byte[45];
                        System.arraycopy(resultMsg, offset, dataResopneMsg, 0, dataResopneMsg.length);
                        String dataResopneMsgStr=new String(dataResopneMsg, "UTF-8").trim();
                        offset+=dataResopneMsg.length;
                        // A non-"00000" outer code sends the server's 45-byte message to the
                        // toast. Only when both codes are "00000" is message 1 posted.
                        if(!"00000".equals(resopneCodeStr)) {
                            msg.obj=dataResopneMsgStr;
                            msg.what=0;
                            handler.sendMessage(msg);
                        }
                        else {
                            byte[]dataResopneCode=new byte[5];
                            System.arraycopy(resultMsg, offset, dataResopneCode, 0, dataResopneCode.length);
                            String dataResopneCodeStr=new String(dataResopneCode, "UTF-8").trim();
                            offset+=dataResopneCode.length;
                            if("00000".equals(dataResopneCodeStr))
                            {
                                SystemUtil.logger("找回密码-发送验证码成功");
                                handler.sendEmptyMessage(1);
                            }else{
                                msg.obj="未知错误";
                                msg.what=0;
                                handler.sendMessage(msg);
                                SystemUtil.logger("找回密码-发送验证码失败：retCode="+dataResopneCodeStr);
                            }
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(7);
                        SystemUtil.logger("找回密码-发送验证码"+e.toString());
                    }
                }
            }).start();
        }
    }
    public void findByPhone(){
        // Unlike getVildCode, this path trims the phone and does not check it against the pattern.
        userPhone=edit_find_phone.getText().toString().trim();
        vildCode=edit_find_vildcode.getText().toString().trim();
        if(vildCode==null||vildCode.isEmpty()) {
            SystemLog.toastMsg(context, "请输入验证码！", 1000);
            return;
        }
        // The progress dialog closes on whatever message the worker thread posts first.
        SystemUtil.createDialog(context, "正在发送");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg=new Message();
                    // The request packs "2" with the phone and the code.
                    byte[] packMsg=Services.packFindPassword("2",userPhone,vildCode);
                    byte[] resultMsg=sender.sendData(packMsg);
                    int offset=0;
                    byte[]resopneCode=new byte[5];
                    System.arraycopy(resultMsg, offset, resopneCode, 0, resopneCode.length);
                    String resopneCodeStr=new String(resopneCode, "UTF-8").trim();
                    offset+=resopneCode.length;
                    byte[]dataResopneMsg=new byte[45];
                    System.arraycopy(resultMsg, offset, dataResopneMsg, 0, dataResopneMsg.length);
                    String dataResopneMsgStr=new String(dataResopneMsg, "UTF-8").trim();
                    offset+=dataResopneMsg.length;
                    // Outer failure reuses message 0, so the toast carries the code-sending
                    // failure wording together with the server text.
                    if(!"00000".equals(resopneCodeStr)) {
                        msg.obj=dataResopneMsgStr;
                        msg.what=0;
                        handler.sendMessage(msg);
                    }
                    else {
                        byte[]dataResopneCode=new byte[5];
                        System.arraycopy(resultMsg, offset, dataResopneCode, 0, dataResopneCode.length);
                        String dataResopneCodeStr=new String(dataResopneCode, "UTF-8").trim();
                        offset+=dataResopneCode.length;
                        if("00000".equals(dataResopneCodeStr))
                        {
                            // On success a 40-byte email follows at bytes 55–94. It is left
                            // untrimmed here; handler case 6 trims it for display.
                            byte[]email_b=new byte[40];
                            System.arraycopy(resultMsg, offset, email_b, 0, email_b.length);
                            offset+=email_b.length;
                            String email= new String(email_b,"UTF-8");
                            msg.what = 6;
                            msg.obj = email;
                            handler.sendMessage(msg);
                            SystemUtil.logger("找回密码-成功");
                        }
                        else {
                            msg.obj="未知错误";
                            msg.what=5;
                            handler.sendMessage(msg);
                            SystemUtil.logger("找回密码-失败：retCode="+dataResopneCodeStr);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a reply too short for the fields read, reports
                    // "通讯异常" through message 7.
                    handler.sendEmptyMessage(7);
                    SystemUtil.logger("找回密码-发送验证码"+e.toString());
                }
            }
        }).start();
    }
}
