/*
 * Shows one product's details, fetched by id from the "getP2PproById" endpoint, and animates its
 * yield figure and progress bar once the request ends. initView reads the intent extras, binds the
 * views and starts GetData when a network is available; initEvent then wires the clicks. ptname,
 * markname, ptLogoUrl, webUrl and recordEntity are filled only by a successful response, and the
 * click paths check webUrl or recordEntity for null before using them. Opening the platform goes
 * through isShowDialog, which asks the "getCPSstr" endpoint whether login is needed. It then calls
 * showDialog, which shows an agreement popup for unseen platforms, records the visit locally and
 * opens P2pWebActivity.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.db.DataBaseUtil;
import com.mibenia.ko.entity.MarkEntity;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.tally.TallyActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.AppDateUtil;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.RiseNumberTextView;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

public class MarkDetailsActivity extends Activity {
    private TextView markTextView;
    private TextView ptnameTextView;
    private TextView yjjzTextView;
    private TextView ytrsTextView;
    private TextView mjjdTextView;
    private TextView rzzeTextView;
    private TextView ktyeTextView;
    private TextView hkfsTextView;
    private RiseNumberTextView syTextView;
    private TextView qxTextView;
    private TextView qtjeTextView;
    private TextView jdTextView;
    private RelativeLayout moreLayout;
    private ImageView toWebImageView;
    private ImageView backImageView;
    private ImageView saft1ImageView;
    private ImageView saft2ImageView;
    private ImageView saft3ImageView;
    private ImageView saft4ImageView;
    private ImageView saft5ImageView;
    private ImageView saft6ImageView;
    private ImageView logoImageView;
    private PullToRefreshLayout ptrl;
    private ProgressBar jdProgressBar;
    private Context context = this;
    private Dialog dialog;
    private String pid;
    private String tkurl;
    /**
     * Public and static, so other classes can read the last product parsed here; it is replaced on
     * each successful GetData response and stays null until then.
     */
    public static MarkEntity markEntity;
    private String url = HttpUtil.URL+"getP2PproById";
    private String webUrl;
    private TallyRecordEntity recordEntity;
    private String[] saftType;
    /**
     * Labels for the six guarantee popups, indexed by ShowWindow's argument; slot 5 starts empty
     * and GetData overwrites it with any code from "anquanbaozhang" that is not 1 to 5.
     */
    private String saft[] = {"个人信用评级", "三方公司担保", "资产抵押贷款", "风险储备资金", "平台资金垫付", ""};
    /**
     * Icons kept in the same order as saft, so saftIcon[i] goes beside saft[i] in the popup.
     */
    private int[] saftIcon = {R.drawable.mark_details_activity_saft1_icon, R.drawable.mark_details_activity_saft2_icon,
            R.drawable.mark_details_activity_saft3_icon, R.drawable.mark_details_activity_saft4_icon,
            R.drawable.mark_details_activity_saft5_icon, R.drawable.mark_details_activity_saft6_icon};
    private DataBaseUtil dataBaseUtil;
    private Handler mHandler;
    /**
     * Target percentage for the progress animation: the response's "jindu" value rounded half-up
     * to a whole number.
     */
    private int progress = 0;
    /**
     * Value the animation has reached so far; the handler raises it step by step towards progress
     * and resets it to 0 when done.
     */
    private int currentPro = 0;
    /**
     * Read by the background poller as its loop condition; set true by GetData and cleared by the
     * handler or by onDestroy.
     */
    private boolean isRun;//子线程处理数据
    private String ptname;//平台名字
    private String ptLogoUrl;//平台logo
    private String markname;//产品名字
    /**
     * Yield parsed from "shouyi"; if no successful response arrives it stays 0 and the rise
     * animation counts to 0.
     */
    private float sy;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Platforms the user has already agreed to, stored as names each followed by a comma, for
     * example "A,B,".
     */
    private String ptHistory = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_details_activity);
        SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
        // Registers this screen with the app-wide ActivityManage list.
        ActivityManage.getInstance().addActivity(this);
        // initView must run first: it binds every view that initEvent attaches listeners to, and
        // it may start the request.
        initView();
        initEvent();
    }

    private void isShowDialog() {
        String tel = "";
        if (webUrl == null) {//产品数据未取到
            Toast.makeText(context, "数据异常,请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            // A logged-in user sends the phone number from the object saved under "user" in the
            // "USER" preferences; otherwise the empty tel goes through DesUtil.EncryptAsDoNet and
            // is sent instead.
            if (IsLoginUtil.IsLogin(context)) {
                SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context,
                        "USER");
                UserEntity userEntity = spUtil
                        .getObject("user", UserEntity.class);
                tel = userEntity.getTel();
            } else {
                tel = DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey);
            }
            RequestParams requestParams = new RequestParams();
            requestParams.put("tel", tel);
            requestParams.put("p2pname", ptname);
            // The server's answer decides whether a guest must log in before the platform page
            // opens.
            HttpUtil.sendHttpByGet(HttpUtil.URL+"getCPSstr", requestParams,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String jsonResult) {
                            super.onSuccess(statusCode, jsonResult);
                            System.out.println("==========cpsJsonResult=========" + jsonResult);
                            JSONObject jsonObject = JSONObject.parseObject(jsonResult);
                            String state = jsonObject.getString("state");
                            // Only state "1" leads anywhere; any other state ends the click with
                            // nothing shown.
                            if (state.equals("1")) {
                                // "".endsWith(x) is true only when x is itself empty, so an empty
                                // "data" opens the popup for anyone, and a non-empty one requires
                                // login.
                                if ("".endsWith(jsonObject.getString("data"))) {
                                    showDialog();
                                } else {
                                    if (IsLoginUtil.IsLogin(context)) {
                                        showDialog();
                                    } else {
                                        // A local dialog that hides the field of the same name, so
                                        // the loading dialog kept by GetData is left alone.
                                        final Dialog dialog = new Dialog(context, R.style.dialog);
                                        View view = LayoutInflater.from(context).inflate(R.layout.hint_login_dialog, null);
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.setContentView(view);
                                        dialog.show();
                                        ImageView buttonImageView = (ImageView) view.findViewById(R.id.hint_login_buttton_icon);
                                        buttonImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, LoginActivity.class);
                                                JumpActivityUtil.JumpActivity(MarkDetailsActivity.this, intent);
                                                dialog.cancel();
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // A failed check is only printed; the user sees no popup and no message.
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            System.out.println("==========cpsErroResult=========" + content);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            showDialog();
        }
    }

    private void showDialog() {
        //弹框展示
        sp = this.getSharedPreferences("ptHistory", Context.MODE_PRIVATE);
        editor = sp.edit();
        ptHistory = sp.getString("history", "");
        System.out.println("==========" + ptHistory);
        // The leading comma makes the match exact on whole names: with history "AB,C," and ptname
        // "B", ",AB,C," does not contain ",B,", so the popup still shows.
        if (!("," + ptHistory).contains("," + ptname + ",")) {
            View layout = LayoutInflater.from(context).inflate(R.layout.mark_details_activity_dialog, null);
            Button sureButton = (Button) layout.findViewById(R.id.mark_details_activity_sure_button);
            TextView tkTextView = (TextView) layout.findViewById(R.id.mark_details_activity_tk_text);
            TextView fwxyTextView = (TextView) layout.findViewById(R.id.mark_details_activity_fwxy_text);
            TextView ptnameTextView = (TextView) layout.findViewById(R.id.mark_details_activity_dialog_pt_name);
            ImageView missImageView = (ImageView) layout.findViewById(R.id.mark_details_activity_miss_icon);
            ImageView swImageView = (ImageView) layout.findViewById(R.id.mark_details_activity_dialog_sw_icon);
            final ImageView ptnameImageView = (ImageView) layout.findViewById(R.id.mark_details_activity_dialog_pt_logo);
            // Full-screen and not focusable; it closes only through the close icon, the confirm
            // button or a touch on its layout.
            final PopupWindow popupWindow = new PopupWindow(layout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);

            // Loads the same logo URL that GetData showed on the main screen, with the same
            // placeholder.
            Glide.with(context).load(ptLogoUrl).fitCenter().placeholder(R.drawable.unimg).into(ptnameImageView);
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            swImageView.setImageResource(R.drawable.mark_details_dialog_sw_animation);
            final AnimationDrawable animationDrawable = (AnimationDrawable) swImageView.getDrawable();
            animationDrawable.start();
            ptnameTextView.setText(ptname);
            fwxyTextView.setText("同意" + ptname);

            // The terms link opens tkurl, which came from the launching intent rather than the
            // response.
            tkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", tkurl);
                    intent.putExtra("title", ptname);
                    JumpActivityUtil.JumpActivity(MarkDetailsActivity.this, intent);
                }
            });
            missImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Confirming saves the platform to the history first, so the next tap on the same
            // platform skips the popup.
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //增加平台历史
                    StringBuilder spString = new StringBuilder(ptHistory);
                    // Appending name plus comma keeps every entry comma-terminated, which the
                    // contains check above relies on.
                    spString.append(ptname + ",");
                    editor.putString("history", spString.toString());
                    editor.commit();

                    Intent intent = new Intent(context, P2pWebActivity.class);
                    intent.putExtra("url", webUrl);
                    intent.putExtra("title", ptname);
                    intent.putExtra("show", "2");
                    JumpActivityUtil.JumpActivity(MarkDetailsActivity.this, intent);
                    animationDrawable.stop();
                    popupWindow.dismiss();
                    // The platform row gets its time updated if it exists, or is inserted with its
                    // logo; a product record is added on every confirm.
                    dataBaseUtil = new DataBaseUtil(context);
                    if (dataBaseUtil.findPt(ptname)) {
                        dataBaseUtil.upDatePtTime(ptname, AppDateUtil.getCurrentTime());
                    } else {
                        dataBaseUtil.addPtRecord(ptname, ptLogoUrl, AppDateUtil.getCurrentTime());
                    }

                    dataBaseUtil.addMarkRecord(pid, ptname, markname, webUrl, AppDateUtil.getCurrentTime());
                }
            });

            // A touch that reaches the popup's root layout stops the animation and dismisses it;
            // returning false leaves the event unconsumed.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        animationDrawable.stop();
                        popupWindow.dismiss();
                    }
                    return false;
                }
            });

        } else {
            dataBaseUtil = new DataBaseUtil(context);
            if (dataBaseUtil.findPt(ptname)) {
                dataBaseUtil.upDatePtTime(ptname, AppDateUtil.getCurrentTime());
            } else {
                dataBaseUtil.addPtRecord(ptname, ptLogoUrl, AppDateUtil.getCurrentTime());
            }

            dataBaseUtil.addMarkRecord(pid, ptname, markname, webUrl, AppDateUtil.getCurrentTime());
            Intent intent = new Intent(context, P2pWebActivity.class);
            intent.putExtra("url", webUrl);
            intent.putExtra("title", ptname);
            intent.putExtra("show", "2");
            JumpActivityUtil.JumpActivity(MarkDetailsActivity.this, intent);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the MobclickAgent analytics session for this screen; onResume resumes it.
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the background poller's loop, so it stops posting messages after
        // the screen is gone.
        isRun = false;
    }

    private void initEvent() {
        yjjzTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordEntity == null) {//产品数据未取到
                    Toast.makeText(context, "数据异常,请重试", Toast.LENGTH_SHORT).show();
                } else if (IsLoginUtil.IsLogin(context)) {
                    Intent intent = new Intent(context, TallyActivity.class);
                    intent.putExtra("msg", "data");
                    Bundle meal = new Bundle();
                    meal.putSerializable("info", recordEntity);
                    intent.putExtras(meal);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    JumpActivityUtil.JumpActivity(MarkDetailsActivity.this, intent);
                }
            }
        });
        // Both pull gestures are finished at once with code 0; nothing is reloaded.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "more" row and the web icon both go through the same login check and agreement
        // popup.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isShowDialog();
            }
        });
        toWebImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog();
            }
        });

        // Each of the six guarantee icons passes its own index, matching the order of saft and
        // saftIcon; GetData makes only the icons named by the response visible.
        saft1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWindow(0);
            }
        });
        saft2ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWindow(1);
            }
        });
        saft3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWindow(2);
            }
        });
        saft4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWindow(3);
            }
        });
        saft5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWindow(4);
            }
        });
        saft6ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWindow(5);
            }
        });

    }

    /**
     * num must be 0 to 5, the length of saft and saftIcon; the popup shows that icon and label.
     */
    private void ShowWindow(int num) {
        View layout = LayoutInflater.from(context).inflate(R.layout.mark_details_activity_window_layout, null);
        ImageView missImageView = (ImageView) layout.findViewById(R.id.mark_window_miss_icon);
        TextView safTextView = (TextView) layout.findViewById(R.id.mark_window_saft_type_text);
        // setCompoundDrawables draws nothing unless bounds are set, so they are set from the
        // drawable's minimum size.
        Drawable drawable = getResources().getDrawable(saftIcon[num]);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        safTextView.setCompoundDrawables(drawable, null, null,
                null);
        // For index 5 this is the raw code that GetData copied from the response, or empty if none
        // was given.
        safTextView.setText(saft[num]);
        final PopupWindow popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        missImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void GetData() {
        // Set before the request, so the poller started in onFinish finds it true and runs until
        // the animation ends.
        isRun = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", pid);
        HttpUtil.sendHttpByGet(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is kept in the field so that onFinish, which runs after
                // success or failure, can dismiss it.
                dialog = new Dialog(context, R.style.dialog);
                View loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(loadingView);
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, String jsonResult) {
                super.onSuccess(statusCode, jsonResult);
                System.out.println("-------jsonResult-------" + jsonResult);
                JSONObject jsonObject = JSONObject.parseObject(jsonResult);
                String state = jsonObject.getString("state");
                if (state.equals("1")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // The response carries a relative logo path, so HttpUtil.IMG_URL is put in
                    // front of it.
                    ptLogoUrl = HttpUtil.IMG_URL+dataObject.getString("logo");
                    Glide.with(context).load(ptLogoUrl).fitCenter().placeholder(R.drawable.unimg).into(logoImageView);
                    ptname = dataObject.getString("pingtai");
                    ptnameTextView.setText(ptname);
                    markname = dataObject.getString("name").trim();
                    markTextView.setText(markname);
                    sy = Float.parseFloat(dataObject.getString("shouyi"));
                    qxTextView.setText("期限" + dataObject.getString("qixian"));
                    BigDecimal b = new BigDecimal(dataObject.getString("jindu"));
                    // Rounds half-up to a whole percent, for example "67.5" becomes 68, and the
                    // same rounded text is shown in the mjjd label.
                    progress = Integer.parseInt(b.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    // A count of "-1" is shown as a dash; any other count gets the 人 suffix.
                    ytrsTextView.setText(dataObject.getString("renshu").equals("-1") ? "—" : dataObject.getString("renshu") + "人");
                    mjjdTextView.setText(b.setScale(0, BigDecimal.ROUND_HALF_UP).toString() + "%");
                    rzzeTextView.setText(dataObject.getString("zongjine") + "元");
                    ktyeTextView.setText(dataObject.getString("ketoujine") + "元");
                    hkfsTextView.setText(dataObject.getString("huankuanfangshi"));
                    // Built for the tally screen; its repayment field comes from
                    // "huankuanfangshi1", not the "huankuanfangshi" shown in the label above.
                    recordEntity = new TallyRecordEntity();
                    recordEntity.setPingtai(ptname);
                    recordEntity.setChanpin(markname);
                    recordEntity.setLilv(dataObject.getString("shouyi"));
                    recordEntity.setQixian(dataObject.getString("qixian"));
                    recordEntity.setHuankuanfangshi(dataObject.getString("huankuanfangshi1"));
                    markEntity = dataObject.toJavaObject(MarkEntity.class);
                    qtjeTextView.setText(dataObject.getString("qitoujine") + "元");
                    // Codes arrive as a comma list, for example "1,3,x": icons 1 and 3 show, and
                    // "x" shows icon 6 with saft[5] set to "x". If there are several unknown
                    // codes, the last one wins.
                    saftType = dataObject.getString("anquanbaozhang").split(",");
                    for (int i = 0; i < saftType.length; i++) {
                        if (saftType[i].equals("1")) {
                            saft1ImageView.setVisibility(View.VISIBLE);
                        } else if (saftType[i].equals("2")) {
                            saft2ImageView.setVisibility(View.VISIBLE);
                        } else if (saftType[i].equals("3")) {
                            saft3ImageView.setVisibility(View.VISIBLE);
                        } else if (saftType[i].equals("4")) {
                            saft4ImageView.setVisibility(View.VISIBLE);
                        } else if (saftType[i].equals("5")) {
                            saft5ImageView.setVisibility(View.VISIBLE);
                        } else {
                            saft6ImageView.setVisibility(View.VISIBLE);
                            saft[5] = saftType[i];
                            System.out.println("asffasf-------------" + saftType[i]);
                        }
                    }
                    // Set last, so webUrl stays null unless every earlier step ran; isShowDialog
                    // refuses to go on while it is null.
                    webUrl = dataObject.getString("url");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                System.out.println("-------erro-------" + content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();

                syTextView.setDuration(1000);
                syTextView.withNumber(sy);
                syTextView.start();

                // Background poller: while isRun holds, it posts message 291 every 50 ms, and the
                // main-thread handler advances the bar.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isRun) {
                            try {
                                mHandler.sendEmptyMessage(291);
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        });

        // Created right after the request is queued; its messages only arrive once the poller
        // starts in onFinish.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 291) {
                    // Steps by 3 while at least 5 remain, then by 1. For progress 12 the shown
                    // values are 0, 3, 6, 9, 10, 11, 12, then 13 passes the target.
                    if (currentPro <= progress) {
                        jdTextView.setText(currentPro + "%");
                        jdProgressBar.setProgress(currentPro);
                        if (currentPro + 5 <= progress) {
                            currentPro = currentPro + 3;
                        } else {
                            currentPro = currentPro + 1;
                        }
                    } else {
                        // Past the target the poller stops, and currentPro returns to 0 for any
                        // later run.
                        isRun = false;
                        currentPro = 0;
                    }
                }
            }
        };
    }

    private void initView() {
        Intent intent = getIntent();
        // pid picks the product to fetch; tkurl is the terms page opened from the agreement popup.
        pid = intent.getStringExtra("pid");
        tkurl = intent.getStringExtra("tkurl");
        System.out.println("--------tkurl---------" + tkurl);
        yjjzTextView = (TextView) findViewById(R.id.mark_details_activity_yjjz_text);
        ptrl = (PullToRefreshLayout) findViewById(R.id.mark_details_activity_refresh_view);
        saft1ImageView = (ImageView) findViewById(R.id.mark_details_activity_saft1_image);
        saft2ImageView = (ImageView) findViewById(R.id.mark_details_activity_saft2_image);
        saft3ImageView = (ImageView) findViewById(R.id.mark_details_activity_saft3_image);
        saft4ImageView = (ImageView) findViewById(R.id.mark_details_activity_saft4_image);
        saft5ImageView = (ImageView) findViewById(R.id.mark_details_activity_saft5_image);
        saft6ImageView = (ImageView) findViewById(R.id.mark_details_activity_saft6_image);
        logoImageView = (ImageView) findViewById(R.id.mark_details_activity_logo_icon);
        ptnameTextView = (TextView) findViewById(R.id.mark_details_activity_ptname_text);
        markTextView = (TextView) findViewById(R.id.mark_details_activity_mark_text);
        syTextView = (RiseNumberTextView) findViewById(R.id.mark_details_activity_sy_text);
        qxTextView = (TextView) findViewById(R.id.mark_details_activity_qx_text);
        jdTextView = (TextView) findViewById(R.id.mark_details_activity_jd_text);
        jdProgressBar = (ProgressBar) findViewById(R.id.mark_details_activity_jd_progress);
        ytrsTextView = (TextView) findViewById(R.id.mark_details_activity_ytrs_text);
        mjjdTextView = (TextView) findViewById(R.id.mark_details_activity_mjjd_text);
        rzzeTextView = (TextView) findViewById(R.id.mark_details_activity_rzze_text);
        ktyeTextView = (TextView) findViewById(R.id.mark_details_activity_ktye_text);
        hkfsTextView = (TextView) findViewById(R.id.mark_details_activity_hkfs_text);
        qtjeTextView = (TextView) findViewById(R.id.mark_details_activity_qtje_text);
        moreLayout = (RelativeLayout) findViewById(R.id.mark_details_activity_look_more_layout);
        toWebImageView = (ImageView) findViewById(R.id.mark_details_activity_go_web_image);
        backImageView = (ImageView) findViewById(R.id.mark_details_activity_iv_back);
        // With no network no request is sent, so the data fields stay null and the clicks that
        // need them show the retry toast.
        if (NetWorkUtil.IsNet(context)) {
            GetData();
        } else {
            Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
        }
    }


}
