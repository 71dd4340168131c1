/*
 * Screen for editing the signed-in user's email and saving it to the server. On create, it reads
 * the cached user from the "USER" preferences for its id and pre-fills the box from the "email"
 * extra. Save trims and checks the input, checks the network, encrypts the email with DesUtil and
 * sends it with the id to the userInfo endpoint by GET. A reply of 1 stores the encrypted email in
 * the cached user object, saves it back and finishes. A reply of -1 or a request failure shows a
 * toast.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

public class ChangeEmailActivity extends Activity{
    /**
     * Held as a field so the nested listeners and response handler can use the activity as a
     * Context without needing the outer this.
     */
    Context context=this;
    private ImageView iv_back,iv_delete;
    private TextView tv_save;
    private EditText et_msg;
    private String id;
    private String email;
    /**
     * Same endpoint as the other profile editors; the "Email" parameter tells the server which
     * field to update.
     */
    private String changeinfourl=HttpUtil.URL+"userInfo";
    /**
     * Loaded once in onCreate and changed in place by the success callback before it is persisted
     * again.
     */
    private UserEntity userEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeemail_activity);
        SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
        ActivityManage.getInstance().addActivity(this);
        SharedPreferencesUtil su=new SharedPreferencesUtil(context,"USER");
        userEntity=su.getObject("user",UserEntity.class);
        // Must be set before initEvent, because the save request sends it as "Id".
        id=userEntity.getId();
        initView();
        initEvent();
    }

    private void initView() {
        iv_back=(ImageView)findViewById(R.id.changeemail_activity_iv_back);
        iv_delete=(ImageView)findViewById(R.id.changeemail_activity_iv_delete);
        et_msg=(EditText)findViewById(R.id.changeemail_activity_edit_email);
        tv_save=(TextView)findViewById(R.id.changeemail_activity_tv_save);
        et_msg.setText(getIntent().getStringExtra("email"));
        // The caret goes to the end of the pre-filled text; for a 15-character address it lands at
        // 15.
        et_msg.setSelection(getIntent().getStringExtra("email").length());//让光标放在字符的最后
    }

    private void initEvent() {
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_msg.setText("");
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns blank input into "", so spaces alone fail the length check and
                // show the empty-email toast.
                email=et_msg.getText().toString().trim();
                // Only emptiness is checked here; any non-empty text, with or without an @ sign,
                // goes on to the network check.
                if(email!=null&&email.length()>0){
                    if (NetWorkUtil.IsNet(context)){
                        try {
                            final RequestParams rp=new RequestParams();
                            rp.put("Id",id);
                            // Encrypted with DesUtil and DesKey before sending, so the value sent
                            // is ciphertext.
                            rp.put("Email", DesUtil.EncryptAsDoNet(email, DesUtil.DesKey));
                            HttpUtil.sendHttpByGet(changeinfourl,rp,new AsyncHttpResponseHandler(){
                                @Override
                                public void onSuccess(String s) {
                                    // Drops the first and last characters of the reply and parses
                                    // the middle. For example, "\"-1\"" gives "-1" and takes the
                                    // failure branch.
                                    int tag=Integer.parseInt(s.substring(1,s.length()-1));
                                    switch (tag){
                                        case 1:
                                            try {
                                                // Stores the encrypted form in the cache, matching
                                                // what the server got.
                                                userEntity.setEmail(DesUtil.EncryptAsDoNet(email,DesUtil.DesKey));
                                                SharedPreferencesUtil su=new SharedPreferencesUtil(context,"USER");
                                                // The whole user object is rewritten under "user",
                                                // and finish runs only after this save.
                                                su.setObject("user", userEntity);
                                                ChangeEmailActivity.this.finish();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            break;
                                        case -1:
                                            Toast.makeText(context,"保存失败",Toast.LENGTH_SHORT).show();
                                            // Any reply other than 1 or -1 falls through the
                                            // switch with no action.
                                            break;
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable, String s) {
                                    Toast.makeText(context,"保存失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(context,"网络连接异常",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context,"邮箱不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeEmailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the analytics resume; it is matched by onPause.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
