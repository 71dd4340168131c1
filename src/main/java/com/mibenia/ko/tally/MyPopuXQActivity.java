/*
 * Shows the details of one shared entry, with rate, notes, amount and a pie chart of its shares.
 * The entry id arrives in the launching intent. getData fetches it and fills the text views, then
 * stores the share list in zbList. In onFinish, whether the request succeeded or failed,
 * initStatView configures the chart. If any share is under 4, it hands off to OptimizeBl, which
 * enlarges the small slices so they stay visible.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.PopularityPtEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PieChartx;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyPopuXQActivity extends Activity {
    /**
     * Kept so the anonymous HTTP handler and listeners can build dialogs and toasts without
     * qualifying the outer instance.
     */
    private Context context = this;
    private PullToRefreshLayout ptrl;
    private TextView ztjeTextView;
    private TextView xindeTextView;
    private TextView lilvTextView;
    private PieChartx pieChartx;
    /**
     * Copied from the intent extra "id" in initView and sent as the "Zid" request parameter.
     */
    private String zid;
    private String url = HttpUtil.URL+"shaiDetail";
    private ProgressDialog dialog;
    /**
     * Stays null unless a response arrives with state "1"; initStatView relies on that null to
     * skip building chart data.
     */
    private List<PopularityPtEntity> zbList;
    private ImageView iv_back;
    /**
     * Rebuilt on each OptimizeBl call: shares of 4 or more go here, smaller ones go into
     * smallBlList.
     */
    private ArrayList<Float> BigBlList;
    private ArrayList<Float> smallBlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypopuxq_activity);
        SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
        // Registers this screen with the app-wide activity manager before any views are looked up.
        ActivityManage.getInstance().addActivity(this);
        initView();
        initEvent();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can track how long this screen is visible.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    private void initView(){
        ptrl = (PullToRefreshLayout)findViewById(R.id.mypopuxq_activity_refresh_view);
        ztjeTextView = (TextView)findViewById(R.id.my_popu_details_activity_ztje_text);
        lilvTextView = (TextView)findViewById(R.id.my_popu_details_activity_lilv_text);
        xindeTextView = (TextView)findViewById(R.id.my_popu_details_activity_xinde_text);
        iv_back = (ImageView)findViewById(R.id.mypopuxq_activity_iv_back);
        pieChartx = (PieChartx)findViewById(R.id.my_popu_details_activity_stat_view);
        // The request is only sent when a network is available; otherwise a toast is shown and the
        // chart stays unconfigured.
        zid = getIntent().getStringExtra("id");
        if(NetWorkUtil.IsNet(context)){
            getData();
        }else{
            Toast.makeText(context,"网络连接异常~",Toast.LENGTH_SHORT).show();
        }


    }

    private void  getData(){
        RequestParams params = new RequestParams();
        params.put("Zid",zid);
        HttpUtil.sendHttpByGet(url, params,new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // A new dialog is created per request; touching outside dismisses it, and onFinish
                // dismisses it again.
                dialog = new ProgressDialog(context);
                dialog.setMessage("加载中，请稍后...");
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();


            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                System.out.println("--------jsonresult--------"+responseString);
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                String state = jsonObject.getString("state");
                // Any other state leaves the text views and zbList untouched, so the chart later
                // shows no data.
                if(state.equals("1")){
                    // The "data" field is read as a string and parsed a second time into its own
                    // object.
                    JSONObject dataobj = JSONObject.parseObject(jsonObject.getString("data"));
                    lilvTextView.setText(dataobj.getString("lilv")+"%");
                    xindeTextView.setText(dataobj.getString("xinde"));
                    // For example, lilv "5.2" shows as "5.2%" and zaitou "1000" shows as "1000元".
                    ztjeTextView.setText(dataobj.getString("zaitou")+"元");
                    JSONArray datas = dataobj.getJSONArray("zhanbilist");
                    zbList = new ArrayList<>();
                    for(int i = 0;i<datas.size();i++){
                        PopularityPtEntity ptEntity =  new  PopularityPtEntity();
                        JSONObject object = datas.getJSONObject(i);
                        ptEntity.setName(object.getString("name"));
                        ptEntity.setBili(object.getString("bili"));
                        zbList.add(ptEntity);

                    }


                }



            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
                System.out.println("--------erro--------"+responseString);
                Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
                // Chart setup happens here rather than in onSuccess, so it runs after both success
                // and failure.
                initStatView();
            }
        });

    }


    /*设置chart*/
    private void initStatView() {
        pieChartx.setHoleRadius(40f);

        pieChartx.setDescription("");

        pieChartx.setDrawYValues(false);

        pieChartx.setDrawCenterText(false);

        pieChartx.setDrawHoleEnabled(false);

        pieChartx.setRotationAngle(260f);

        pieChartx.setUsePercentValues(false);
        pieChartx.setDrawXValues(true);
        // Returning false leaves the touch unconsumed, so the chart's own handling still receives
        // it.
        pieChartx.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        pieChartx.setRotationEnabled(false);

        // no data was loaded (request failed or state was not "1")
        if (zbList == null) {
            return;
        }

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        ArrayList<String> xVals = new ArrayList<String>();

        // With all shares 4 or more, each becomes an entry at index i, labelled "<bili>%<name>"
        // from the raw string, e.g. "60%Food".
        for (int i = 0; i < zbList.size(); i++) {
            String bilistr = zbList.get(i).getBili();
            String Titlestr =bilistr+"%"+zbList.get(i).getName();
            if(Float.parseFloat(bilistr)<4){
                // The first share below 4 abandons the partly built lists, and OptimizeBl redraws
                // every slice from scratch.
                OptimizeBl();
                /*将占比小于4%的合并,和超过四的进行重新的分配*/
                return ;
            }else{
                yVals1.add(new Entry(Float.parseFloat(bilistr), i));
                xVals.add(Titlestr);

            }


        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        // Both chart paths share the same slice spacing, colour table and 1800 ms Y animation.
        dataSet.setSliceSpace(25f);
         dataSet.setColors(AllBookActivity.colors);
         PieData data = new PieData(xVals, dataSet);
        pieChartx.setData(data);
        pieChartx.highlightValues(null);
        pieChartx.animateY(1800);
    }

    /**
     * Rebuilds the whole chart so that each share below 4 gets an enlarged slice. Labels keep the
     * true value, while the slice size changes.
     */
    private void OptimizeBl() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        float sum = 0;
        BigBlList = new ArrayList<>();
        smallBlList = new ArrayList<>();
        for(int i= 0;i<zbList.size();i++) {
            float bili = Float.parseFloat(zbList.get(i).getBili());
            if(bili<4){
                smallBlList.add(bili);
            }else{
                BigBlList.add(bili);
            }

        }
        for(int i= 0;i<BigBlList.size();i++) {
            sum = BigBlList.get(i)+sum;
        }

        // Each small slice becomes the big-share total divided by 25 minus the small count. For
        // example, big shares 60 and 30 give a sum of 90. With two small shares, that is 90 / 23 ≈
        // 3.91.
        float leastBl = sum / (25-smallBlList.size());


        for (int i = 0; i < zbList.size(); i++) {
            float bili = Float.parseFloat(zbList.get(i).getBili());
            System.out.println("====="+"dasdad"+"==="+bili);
            // The label is built from the parsed float before replacement, so a share of 2 reads
            // "2.0%<name>" although its slice is drawn at leastBl.
            String Titlestr =bili+"%"+zbList.get(i).getName();
            if(bili<4) {
                // Shares of 4 or more keep their own value; only the small ones are raised to the
                // common leastBl size.
                bili = leastBl;
            }
            yVals1.add(new Entry(bili, i));
            xVals.add(Titlestr);


        }
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(25f);
        dataSet.setColors(AllBookActivity.colors);
        PieData data = new PieData(xVals, dataSet);
        pieChartx.setData(data);
        pieChartx.highlightValues(null);
        pieChartx.animateY(1800);



    }

    private void initEvent() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh reloads nothing and reports the refresh finished at once;
                // load-more below does the same.
                pullToRefreshLayout.refreshFinish(0);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to whatever activity launched it.
                MyPopuXQActivity.this.finish();
            }
        });
    }

}
