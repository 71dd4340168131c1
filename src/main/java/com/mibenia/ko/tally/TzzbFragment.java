/*
 * Shows the logged-in user's investments split by platform, as a pie chart and an expandable list.
 * On creation it checks the network and sends a GET request with the user's phone number. The JSON
 * reply fills three total TextViews and builds the shared `list` of platform groups, each holding
 * its product children. That same `list` then feeds the pie chart and the adapter. Selecting a
 * chart slice rewrites the header TextViews for that platform. Pulling to refresh only closes the
 * indicator and does not fetch again.
 */
package com.mibenia.ko.tally;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.TzzbChildEntity;
import com.mibenia.ko.entity.TzzbGroupEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PieChartx;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 平台明细Fragment
 *
 */
public class TzzbFragment extends Fragment {
    /**
     * Ten-colour palette shared by the pie slices and the numbered badges in the group rows.
     * MPAndroidChart cycles colours by entry index and getGroupView uses groupPosition %
     * colors.length, so slice i and badge i get the same colour. For example, the eleventh
     * platform (position 10) wraps back to colors[0].
     */
    public static int colors[] = {
            Color.parseColor("#ffb980"), Color.parseColor("#a4db60"),
            Color.parseColor("#DC69AA"), Color.parseColor("#2EC7C9"),
            Color.parseColor("#fe8463"), Color.parseColor("#c0abeb"),
            Color.parseColor("#94adff"),
            Color.parseColor("#f0dd30"), Color.parseColor("#3BCBFB"),
            Color.parseColor("#33D66C")
    };

    private PullToRefreshLayout ptrl;   //下拉刷新框架布局
    private View ptfxView;   //根布局
    private TextView ljtbTextView, ljzqTextView, ytptTextView;  //累计投标Text
    private TextView ptnameTextView, numTextView, lilvTextView;// 平台名称Text
    private ExpandableListView listView;
    private ListAdapter adapter;
    private PieChartx pieChartx;
    /**
     * Stays null until the first successful response, which is why getGroupCount and
     * getChildrenCount guard against null and report 0.
     */
    private List<TzzbGroupEntity> list;
    /**
     * Taken from "maxshouyi" and "maxlilv" in the response and compared to each group's strings by
     * exact equality. A server value of "5.0" would not match a row holding "5.00", and tied rows
     * are all highlighted.
     */
    private String maxSyString;
    private String maxLilvString;
    /**
     * Endpoint for the analysis data; getData sends the phone number as the "tel" query parameter.
     */
    private String url = HttpUtil.URL + "getpingtaifenxi";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ptfxView = inflater.inflate(R.layout.ptfx_fragment, container, false);
        // initView must run before initEvent, because initEvent uses ptrl, which is only assigned
        // in initView.
        initView();
        initEvent();
        return ptfxView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on each resume so that the expandable list does not take focus when the page
        // comes back.
        listView.setFocusable(false);
    }

    private void initEvent() {
        // Both callbacks report completion at once with code 0 and load nothing. Data is fetched
        // only once, from initView.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });

    }

    /**
     * 初始化控件, 有网络时获取数据
     */
    private void initView() {
        ptrl = (PullToRefreshLayout) ptfxView.findViewById(R.id.ptfx_fragment_refresh_view);
        ljtbTextView = (TextView) ptfxView.findViewById(R.id.ptfx_fragment_ljtb_text);
        ljzqTextView = (TextView) ptfxView.findViewById(R.id.ptfx_fragment_ljzq_text);
        ytptTextView = (TextView) ptfxView.findViewById(R.id.ptfx_fragment_ytpt_text);
        ptnameTextView = (TextView) ptfxView.findViewById(R.id.ptfx_fragment_ptname_text);
        numTextView = (TextView) ptfxView.findViewById(R.id.ptfx_fragment_num_text);
        lilvTextView = (TextView) ptfxView.findViewById(R.id.ptfx_fragment_lilv_text);
        listView = (ExpandableListView) ptfxView.findViewById(R.id.ptfx_fragment_listview);
        pieChartx = (PieChartx) ptfxView.findViewById(R.id.ptfx_fragment_stat_view);
        // The adapter is attached before any data exists; it shows an empty list until getData
        // replaces `list` and calls notifyDataSetChanged.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        // Without a connection the user sees a toast and no request is sent; nothing in this class
        // retries later.
        if (NetWorkUtil.IsNet(getActivity())) {
            getData();
        } else {
            Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 获取数据
     */
    private void getData() {
        // When the user is not logged in the method returns silently, and the page keeps its empty
        // state.
        if (IsLoginUtil.IsLogin(getActivity())) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getActivity(), "USER");
            // Reads the UserEntity stored under "user" in the "USER" preferences; only its phone
            // number is sent.
            UserEntity user = preferencesUtil.getObject("user", UserEntity.class);
            String tel = user.getTel();
            RequestParams params = new RequestParams();
            params.put("tel", tel);

            HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);

                    System.out.println("==========TzzbJsonResult=========" + content);
                    // Expected reply shape is {"state":"1","data":{...}}. Any other state leaves
                    // every view unchanged.
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    String state = jsonObject.getString("state");//判断接口是否调取正确
                    if (state.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("data");

                        // The three totals are shown as raw server strings with a unit suffix,
                        // with no number formatting.
                        ljtbTextView.setText(object.getString("leijitouzi") + "元");
                        ljzqTextView.setText(object.getString("leijishouyi") + "元");
                        ytptTextView.setText(object.getString("pingtaishuliang") + "家");

                        maxSyString = object.getString("maxshouyi");
                        maxLilvString = object.getString("maxlilv");
                        JSONArray array = object.getJSONArray("pingtaishuju");

                        // A fresh list replaces any earlier one, so a later successful call
                        // discards the previous groups entirely.
                        list = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            //组控件设置
                            JSONObject ptfxObject = array.getJSONObject(i);
                            TzzbGroupEntity entity = new TzzbGroupEntity();
                            entity.setPtnameString(ptfxObject.getString("pingtai"));
                            entity.setTrString(ptfxObject.getString("touru"));
                            entity.setSyString(ptfxObject.getString("shouyi"));
                            entity.setLilvString(ptfxObject.getString("lilv"));
                            entity.setNumString(ptfxObject.getString("num"));
                            entity.setZbString(ptfxObject.getString("zhanbi"));

                            //子控件设置
                            List<TzzbChildEntity> childList = new ArrayList<>();
                            // Each platform carries its own "chanpinlist"; these entries become
                            // the child rows shown under that group.
                            JSONArray childArray = ptfxObject.getJSONArray("chanpinlist");
                            for (int j = 0; j < childArray.size(); j++) {
                                JSONObject childObject = childArray.getJSONObject(j);
                                TzzbChildEntity childEntity = new TzzbChildEntity();
                                childEntity.setNameString(childObject.getString("name"));
                                childEntity.setTrString(childObject.getString("touru"));
                                childEntity.setSyString(childObject.getString("shouyi"));
                                childEntity.setLilvString(childObject.getString("lilv"));
                                childList.add(childEntity);
                            }
                            entity.setChildList(childList);
                            list.add(entity);
                        }
                        // initPieChartx reads list.get(0), so it is skipped for an empty result.
                        // The adapter is still notified, so an empty reply clears the list.
                        if (list.size() != 0) {
                            initPieChartx();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        return;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    System.out.println("==========ErroResult=========" + content);
                }
            });

        }
    }

    private void initPieChartx() {
        // The header starts out showing the first platform; the slice listener below later
        // overwrites it.
        ptnameTextView.setText(list.get(0).getPtnameString());
        numTextView.setText(list.get(0).getNumString() + "笔");

        // "zhanbi" is treated as a fraction and scaled to a percentage, rounded half-up to two
        // places. For example, "0.3456" parses to a float whose times-100 value is about
        // 34.560001, which displays as "34.56%". Despite its name, lilvTextView shows this share
        // here, not a rate.
        BigDecimal zbBigDecimal = new BigDecimal(Float.parseFloat(list.get(0).getZbString()) * 100).setScale(2, BigDecimal.ROUND_HALF_UP);
        lilvTextView.setText(zbBigDecimal + "%");

        pieChartx.setNoDataText(" ");
        pieChartx.setHoleColor(pieChartx.getResources().getColor(R.color.app_color_bg_gray));
        // Together with setDrawHoleEnabled, this draws the chart as a ring whose hole uses the
        // page's grey background colour.
        pieChartx.setHoleRadius(60f);
        pieChartx.setDrawHoleEnabled(true);
        // A rotation angle of 270 degrees makes the first slice start at the top of the chart.
        pieChartx.setRotationAngle(270);  // 设置饼图旋转角度
        pieChartx.setRotationEnabled(false);// 设置饼图是否可以手动旋转
        pieChartx.animateXY(1000, 1000); // 设置动画

        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each slice value is the platform's share times 100, and its x index is the list
            // position i. The selection listener relies on that index to find the matching group.
            yVals1.add(new Entry(Float.parseFloat(list.get(i).getZbString()) * 100, i));
            xVals.add(list.get(i).getPtnameString());
        }
        PieDataSet set1 = new PieDataSet(yVals1, "");
        set1.setSliceSpace(0f); //设置个饼状图之间的距离,0代表不设置距离
        set1.setColors(colors);

        // xVals holds the platform names in the same order as yVals1, so label i belongs to slice
        // i.
        PieData data = new PieData(xVals, set1);
        pieChartx.setData(data);
        // Clears any highlighted slice, so nothing appears selected after the data is reset.
        pieChartx.highlightValues(null);
        pieChartx.invalidate();
        pieChartx.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {
                // e.getXIndex() equals the group's position in `list`, because the entries were
                // built with index i. The same share-to-percent rounding as above is repeated.
                ptnameTextView.setText(list.get(e.getXIndex()).getPtnameString());
                numTextView.setText(list.get(e.getXIndex()).getNumString() + "笔");
                BigDecimal zbBigDecimal = new BigDecimal(Float.parseFloat(list.get(e.getXIndex()).getZbString()) * 100).setScale(2, BigDecimal.ROUND_HALF_UP);
                lilvTextView.setText(zbBigDecimal + "%");
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Reads the fragment's `list` field directly instead of holding its own copy. getGroup and
     * getChild return null and every id is 0, so callers must index into `list` themselves.
     */
    private class ListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on setChildList having been called for every group, which getData always does
            // before adding the group.
            return list == null ? 0 : list.get(groupPosition).getChildList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ptfx_fragment_list_adapter,
                        parent, false);
                holder = new GroupViewHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.ptfx_list_name_text);
                holder.tzjeTextView = (TextView) convertView.findViewById(R.id.ptfx_list_tzje_text);
                holder.lilvTextView = (TextView) convertView.findViewById(R.id.ptfx_list_lilv_text);
                holder.numTextView = (TextView) convertView.findViewById(R.id.ptfx_list_circle_view);
                holder.syTextView = (TextView) convertView.findViewById(R.id.ptfx_list_sy_text);
                holder.arrowImageView = (ImageView) convertView.findViewById(R.id.ptfx_list_arrow_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            if (isExpanded) {
                holder.arrowImageView.setImageResource(R.drawable.gray_arrow_up);
            } else {
                holder.arrowImageView.setImageResource(R.drawable.gray_arrow_down);
            }
            // Only the first row's amount is drawn in red. This assumes the server sends platforms
            // ordered so that the first one is the largest.
            if (groupPosition == 0) {
                holder.tzjeTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
            } else {
                holder.tzjeTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
            }
            // Income and rate are highlighted in red when they equal the maxima from the response;
            // every other row is grey. Colours are set on each bind because recycled views keep
            // their old colours.
            if (maxSyString.equals(list.get(groupPosition).getSyString())) {
                holder.syTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
            } else {
                holder.syTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
            }
            if (maxLilvString.equals(list.get(groupPosition).getLilvString())) {
                holder.lilvTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
            } else {
                holder.lilvTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
            }
            holder.nameTextView.setText(list.get(groupPosition).getPtnameString());
            holder.tzjeTextView.setText(FilterTextUtil.FilterText(list.get(groupPosition).getTrString()));
            holder.syTextView.setText(FilterTextUtil.FilterText(list.get(groupPosition).getSyString()));
            // The group rate is rounded half-up to two places, so "8.125" shows as "8.13%". Child
            // rows show their rate string unrounded.
            BigDecimal result = new BigDecimal(list.get(groupPosition).getLilvString()).setScale(2, BigDecimal.ROUND_HALF_UP);
            holder.lilvTextView.setText(result.toString() + "%");
            // The badge shows a 1-based position, so group 0 reads "1".
            holder.numTextView.setText(groupPosition + 1 + "");

            // mutate() gives this row's background its own drawable state. Without it, setting the
            // colour could change the badges of other rows that share the same background
            // resource.
            GradientDrawable drawable = (GradientDrawable) holder.numTextView.getBackground().mutate();
            // Matches the colour of the pie slice with the same index.
            drawable.setColor(colors[groupPosition % colors.length]);
            holder.numTextView.setText(groupPosition + 1 + "");
            return convertView;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // The holder is cached in the view tag, so recycled child rows skip findViewById.
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tzzb_fragment_list_child_adapter
                        , parent, false);
                holder = new ChildViewHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.tzzb_list_child_name);
                holder.tzjeTextView = (TextView) convertView.findViewById(R.id.tzzb_list_child_tr_text);
                holder.syTextView = (TextView) convertView.findViewById(R.id.tzzb_list_child_sy_text);
                holder.lilvTextView = (TextView) convertView.findViewById(R.id.tzzb_list_child_lilv_text);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();

            }
            holder.nameTextView.setText(list.get(groupPosition).getChildList().get(childPosition).getNameString());
            holder.tzjeTextView.setText(FilterTextUtil.FilterText(list.get(groupPosition).getChildList().get(childPosition).getTrString()));
            holder.syTextView.setText(FilterTextUtil.FilterText(list.get(groupPosition).getChildList().get(childPosition).getSyString()));
            // The rate is shown exactly as the server sent it, with a percent sign appended.
            holder.lilvTextView.setText(list.get(groupPosition).getChildList().get(childPosition).getLilvString() + "%");
            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false means child rows cannot be selected.
            return false;
        }

        /**
         * Cached views for one group row, stored in the row's tag so recycled rows skip
         * findViewById.
         */
        private class GroupViewHolder {
            private TextView nameTextView,tzjeTextView,lilvTextView,numTextView,syTextView; //平台名称,投资金额,利率,序号,收益
            private ImageView arrowImageView;//箭头
        }

        private class ChildViewHolder {
            private TextView nameTextView,tzjeTextView,syTextView,lilvTextView;
        }
    }
}
