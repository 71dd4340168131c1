/*
 * Lets the signed-in user edit their address and save it to the server. onCreate loads the cached
 * user object from the "USER" preferences and takes its id, then fills the edit box from the
 * intent and wires the three buttons. On save, the trimmed text is checked, then DES-encrypted and
 * sent with the id as a GET to the userInfo endpoint. A server reply of 1 copies the same
 * encrypted value into the cached user, writes it back to preferences and closes the screen. A
 * reply of -1 or a transport failure shows a toast and leaves the screen open.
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

//修改地址
public class ChangeAddressActivity extends Activity{
    /**
     * Alias for the activity, so the anonymous click and HTTP handlers can reach a Context for
     * toasts, preferences and the network check; inside them, "this" would be the handler.
     */
    Context context=this;
    private ImageView iv_back,iv_delete;
    private TextView tv_save;
    private EditText et_msg;
    private String address;
    private String id;
    /**
     * Shared profile-update endpoint; the "Address" request parameter chooses which field the
     * server changes.
     */
    private String changeinfourl=HttpUtil.URL+"userInfo";
    /**
     * Kept as a field so the success callback can update and re-save the same instance that
     * onCreate loaded.
     */
    private UserEntity userEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeaddress_activity);
        SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
        ActivityManage.getInstance().addActivity(this);
        SharedPreferencesUtil su=new SharedPreferencesUtil(context,"USER");
        userEntity=su.getObject("user",UserEntity.class);
        // Read before initEvent runs, because the save handler sends it as the "Id" parameter.
        id=userEntity.getId();
        initView();
        initEvent();
    }

    private void initView() {
        et_msg=(EditText)findViewById(R.id.changeaddress_activity_edit_address);
        iv_delete=(ImageView)findViewById(R.id.changeaddress_activity_iv_delete);
        iv_back=(ImageView)findViewById(R.id.changeaddress_activity_iv_back);
        tv_save=(TextView)findViewById(R.id.changeaddress_activity_tv_save);
        // The extra key is spelled "adress", so callers must use that exact key.
        et_msg.setText(getIntent().getStringExtra("adress"));
        // Passing the text's length puts the caret after the last character; for example, a
        // 10-character address puts it at index 10.
        et_msg.setSelection(getIntent().getStringExtra("adress").length());//让光标放在字符的最后
    }

    private void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeAddressActivity.this.finish();
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_msg.setText("");
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means input of only spaces, such as "   ", becomes empty and gets
                // the empty-address toast.
                address=et_msg.getText().toString().trim();
                if(address!=null&&address.length()>0){
                    if (NetWorkUtil.IsNet(context)){
                        try {
                            final RequestParams rp=new RequestParams();
                            rp.put("Id",id);
                            // The server receives DesUtil ciphertext made with the shared DesKey,
                            // never the plain address.
                            rp.put("Address", DesUtil.EncryptAsDoNet(address, DesUtil.DesKey));
                            HttpUtil.sendHttpByGet(changeinfourl,rp,new AsyncHttpResponseHandler(){
                                @Override
                                public void onSuccess(String s) {
                                    // The reply is read as a number wrapped in one character on
                                    // each side. For example, "\"1\"" has length 3, so
                                    // substring(1,2) gives "1" and tag is 1.
                                    int tag=Integer.parseInt(s.substring(1,s.length()-1));
                                    // Only 1 and -1 are handled; any other number does nothing,
                                    // and the screen stays open with no message.
                                    switch (tag){
                                        case 1:
                                            try {
                                                // The cache stores the same ciphertext that was
                                                // sent, not the typed text.
                                                userEntity.setAddress(DesUtil.EncryptAsDoNet(address, DesUtil.DesKey));
                                                SharedPreferencesUtil su=new SharedPreferencesUtil(context,"USER");
                                                // Replaces the whole stored user under "user". This
                                                // happens before finish, so the new value is saved
                                                // before the screen closes.
                                                su.setObject("user", userEntity);
                                                ChangeAddressActivity.this.finish();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            break;
                                        case -1:
                                            Toast.makeText(context,"保存失败",Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable, String s) {
                                    // Network or HTTP errors show the same toast as a server -1,
                                    // and the typed text stays in the box for a retry.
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
                    Toast.makeText(context,"地址不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics session timing; it is paired with the onPause call below.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
