/*
 * An Android screen where the user stored in preferences writes a text entry and publishes it to
 * the server. Tapping the publish text runs two GET requests in order. The first sends the stored
 * phone number to isCanShowUrl, and only a reply whose "state" is "1" goes on to SendZh. SendZh
 * checks the edited text and sends it, with the same number, to url. The number is kept in the tel
 * field between the two requests, so SendZh depends on the first request having run. A successful
 * publish closes the screen, and every other outcome shows a toast.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

public class ShowPopuActivity extends Activity {
    private ImageView iv_back;

    private TextView fbTextView;
    private EditText editText;
    /**
     * The activity itself, reused for network checks, toasts and the analytics calls.
     */
    Context context = this;
    /**
     * Publish endpoint, built from the shared HttpUtil.URL prefix; it receives Tel and Xinde.
     */
    private String url = HttpUtil.URL + "shaiyishai";
    /**
     * Check endpoint, queried first with Tel only; its reply decides whether the publish request
     * is sent at all.
     */
    private String isCanShowUrl = HttpUtil.URL + "shaiyishaitest";
    // 电话
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showpopu_activity);
        // Runs after setContentView, so the window exists when the status bar colour is applied.
        SystemBarUtil.SetStatusColor(ShowPopuActivity.this, R.color.app_ui_title_bg_color_384965);
        ActivityManage.getInstance().addActivity(this);
        initView();
        initEvent();
    }

    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below; both pass the same context so the analytics
        // calls match up.
        MobclickAgent.onResume(context);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.showpopu_activity_iv_back);

        fbTextView = (TextView) findViewById(R.id.show_popu_activity_fb_text);
        editText = (EditText) findViewById(R.id.showpopu_activity_edit_content);

    }

    private void initEvent() {
        fbTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network, nothing is read or sent, and only the toast in the else
                // branch appears.
                if (NetWorkUtil.IsNet(context)) {
                    SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(
                            ShowPopuActivity.this, "USER");
                    UserEntity userInfo = preferencesUtil.getObject("user",
                            UserEntity.class);
                    // Stored in the field, not a local, because SendZh runs later from the
                    // callback and sends the same number.
                    tel = userInfo.getTel();
                    RequestParams params = new RequestParams();
                    params.put("Tel", tel);
                    HttpUtil.sendHttpByGet(isCanShowUrl, params,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode,
                                                      String jsonResult) {
                                    super.onSuccess(statusCode, jsonResult);
                                    System.out
                                            .println("----------jsonResult----------"
                                                    + jsonResult);
                                    JSONObject jsonObject = JSONObject
                                            .parseObject(jsonResult);
                                    // Only the exact string "1" allows publishing; any other state
                                    // shows the server's own "data" text instead.
                                    if (jsonObject.getString("state").equals("1")) {
                                        SendZh();
                                    } else {
                                        Toast.makeText(context,
                                                jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable arg0,
                                                      String content) {
                                    super.onFailure(arg0, content);
                                    System.out
                                            .println("----------erro----------"
                                                    + content);
                                    // Covers failed requests, such as non-success status codes or
                                    // timeouts, with one generic message.
                                    Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
                }
            }

            // Declared inside the anonymous listener, so it is reachable only from that listener;
            // here it is called only after the server check succeeds.
            private void SendZh() {
                // Trimming means whitespace-only input, e.g. "   ", becomes "" and is rejected by
                // the next check.
                String xinde = editText.getText().toString().trim();
                if (xinde.equals("")) {
                    Toast.makeText(context, "请输入你的投资心得~", Toast.LENGTH_SHORT).show();
                } else if (NetWorkUtil.IsNet(context)) {
                    RequestParams params = new RequestParams();
                    params.put("Tel", tel);
                    params.put("Xinde", xinde);
                    HttpUtil.sendHttpByGet(url, params,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode,
                                                      String jsonResult) {
                                    super.onSuccess(statusCode, jsonResult);
                                    System.out.println("--------jsonResult--------" + jsonResult);
                                    JSONObject jsonObject = JSONObject.parseObject(jsonResult);
                                    // The screen closes only on success, so after a failure the
                                    // typed text stays in place for another try.
                                    if (jsonObject.getString("state").equals("1")) {
                                        Toast.makeText(context, "发布成功！", Toast.LENGTH_SHORT).show();
                                        ShowPopuActivity.this.finish();
                                    } else {
                                        Toast.makeText(context, "发布失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable arg0, String content) {
                                    super.onFailure(arg0, content);
                                    System.out.println("--------erro--------" + content);
                                    Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(context, "网络连接异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes the screen without sending anything.
                ShowPopuActivity.this.finish();
            }
        });

    }

}
