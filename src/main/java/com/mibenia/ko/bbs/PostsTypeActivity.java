/*
 * Shows a paged, pull-to-refresh list of forum posts for one of four categories chosen by the
 * "type" intent extra, under a header that describes that category. onCreate builds the image
 * loader and header view, initView fills the header and wires the list, and GetHttp fetches one
 * page of JSON. Its onSuccess parses the page into pageList, and its onFinish merges that page
 * into postsList according to the load type, then refreshes the adapter. PostsListAdapter renders
 * each post and nests a GridAdapter that shows at most three of the post's images through the
 * shared BitmapUtils. The page counter is shared between the load-more listener and the request
 * callbacks, which roll it back when a load-more fails or returns nothing.
 */
package com.mibenia.ko.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.PostsEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullableListView;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: PostsTypeActivity.java
 * @Description: 主评类型页面
 */
@SuppressLint("ViewHolder")
public class PostsTypeActivity extends Activity {
	private ImageView iconImageView, backImageView;
	private TextView typeTextView, msgTextView, titleTextView;
	private PullableListView listView;
	private PullToRefreshLayout refreshLayout;
	/**
	 * postsList backs the list adapter. pageList holds only the page parsed by the current
	 * request, and is set to null on failure so onFinish can tell failure from success.
	 */
	private List<PostsEntity> postsList, pageList;
	private Button upButton;
	// 九宫格布局
	private GridAdapter gridadapter;
	private PostsListAdapter adapter;
	private LinearLayout linear;
	/**
	 * type is a 1-based category number from the intent; the three parallel arrays below are read
	 * at type - 1. For example, type 3 picks the third icon, title and message.
	 */
	private int type;
	private int[] postsIcon = new int[] { R.drawable.revealed_the_truth,
			R.drawable.mission, R.drawable.exchange_meeting,
			R.drawable.help };
	private String[] postsTitle = new String[] { "揭真相", "考察团", "交流会",
			"帮帮忙" };
	private String[] postsMsg = new String[] {
			"为了更好的投资理财,一起来揭露P2P平台的幕后真相",
			"理财投资者们让我们一起考察P2P平台的实际情况吧",
			"快来分享交流你们的投资理财心得吧", "请大神们伸出援手,帮助各路新手排疑解惑" };
	// 图片
	private List<String> imgUrl;
	// 请求地址
	private String url = HttpUtil.URL + "getPostList";
	// 请求发送的页码
	private int page = 1;
	/**
	 * One BitmapUtils caches images under cachepath, and is shared by every grid cell and by the
	 * scroll listener that pauses loading.
	 */
	private BitmapUtils utils;
	private Context context = this;
	private String cachepath = Environment.getExternalStorageDirectory()
			+ "/cacheWDZTC";
	private View headview;
	// 加载框
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts_type_activity);
		// 设置顶部沉浸背景色
		SystemBarUtil.SetStatusColor(this,
				R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// The header is inflated before initView runs, because initView looks up the category icon
		// and texts inside it.
		headview = LayoutInflater.from(context).inflate(
				R.layout.posts_type_list_head, null);
		// 初始化图片加载类
		utils = new BitmapUtils(context, cachepath);
		utils.configDefaultLoadingImage(R.color.app_color_text_gray_shallowx);
		// initView already starts the first request; initDialog then shows the loading dialog,
		// which that request's onFinish dismisses after a short delay.
		initView();
		initDialog();
		initEvent();
	}

	/**
	 * @Description: 加载框
	 */
	private void initDialog() {
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading,
				null);
		// The user can close the loading dialog by tapping outside it, without waiting for the
		// request.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * @Description: 页面初始化
	 */
	private void initView() {
		linear = (LinearLayout) headview
				.findViewById(R.id.posts_type_activity_linear);
		iconImageView = (ImageView) headview
				.findViewById(R.id.posts_type_activity_iv_icon);
		typeTextView = (TextView) headview
				.findViewById(R.id.posts_type_activity_type_text);
		msgTextView = (TextView) headview
				.findViewById(R.id.posts_type_activity_type_msg_text);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.posts_type_activity_refresh_view);
		listView = (PullableListView) findViewById(R.id.posts_type_activity_list);
		titleTextView = (TextView) findViewById(R.id.posts_type_activity_tv_title);
		backImageView = (ImageView) findViewById(R.id.posts_type_activity_iv_back);
		upButton = (Button) findViewById(R.id.posts_type_activity_bt_post);
		// A missing extra gives -1. With four-element arrays, only types 1 to 4 index them.
		type = this.getIntent().getIntExtra("type", -1);
		titleTextView.setText(postsTitle[type - 1]);
		// 添加头布局
		listView.addHeaderView(headview);
		iconImageView.setImageResource(postsIcon[type - 1]);
		typeTextView.setText(postsTitle[type - 1]);
		msgTextView.setText(postsMsg[type - 1]);
		// Setting even a null listener makes the view clickable, so it takes taps on that header
		// area itself.
		linear.setOnClickListener(null);
		postsList = new ArrayList<PostsEntity>();
		// 设置PauseOnScrollListener监听器,这是bitmaputils的图片加载方式
		listView.setOnScrollListener(new PauseOnScrollListener(utils, true,
				true));// 第二个参数为true,手指滑动屏幕时不加载图片;第三个参数为true,飞速滚动listview时不加载图片
		adapter = new PostsListAdapter();
		listView.setAdapter(adapter);
		// 上下拉监听
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefresh) {
						// Pull-down always asks for page 1 with loadType 1. The page field is
						// reset to 1 only in onFinish, after a successful response.
						GetHttp(1, pullToRefresh, 1);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefresh) {
						// The counter is advanced before the request; the failure, offline and
						// empty-page paths decrement it again. For example, if page 3 comes back
						// empty, page returns to 2.
						page++;
						GetHttp(page, pullToRefresh, 2);
					}
				});
		// 初始化列表数据
		GetHttp(1, null, 0);
		// 监听列表点击跳转注释
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, MainNoteActivity.class);
				// Subtracts one for the header row, e.g. position 1 opens postsList.get(0).
				intent.putExtra("pid", postsList.get(position - 1).getPid());
				JumpActivityUtil.JumpActivity(PostsTypeActivity.this, intent);
			}
		});
	}

	/**
	 * @param page
	 *            页码
	 * @param pullToRefresh
	 *            上下拉刷新布局
	 * @param loadType
	 *            0为初始化，1为下拉，2为上拉
	 * @Description: 请求网络数据
	 */
	private void GetHttp(final int page,
			final PullToRefreshLayout pullToRefresh, final int loadType) {
		if (NetWorkUtil.IsNet(context)) {
			// 参数容器
			RequestParams params = new RequestParams();
			// 设置请求文章分类
			params.put("Area", type + "");
			// 查询对应宽度的图片
			params.put("width", "220");
			// 设置请求文章分页
			params.put("Page", page + "");
			HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// Each request starts with a fresh pageList, so a page that is still loading
					// never mixes with an earlier one.
					pageList = new ArrayList<PostsEntity>();
				}

				@Override
				public void onSuccess(int statusCode, String json) {
					// Each array element becomes one PostsEntity. Note the field mapping: "author"
					// goes to tel, "nickname" to author, and "noHTMLcon" to htmlcon.
					JSONArray result = JSONArray.parseArray(json);
					if (json != null) {
						System.out.println("--------xxxxxxxxxxx--------" + json);
						for (int i = 0; i < result.size(); i++) {
							JSONObject object = result.getJSONObject(i);
							PostsEntity post = new PostsEntity();
							post.setId(object.getString("id"));
							post.setPid(object.getString("pid"));
							post.setCon(object.getString("con"));
							post.setArea(object.getString("area"));
							post.setType(object.getString("type"));
							post.setTel(object.getString("author"));
							post.setTitle(object.getString("title"));
							post.setState(object.getString("state"));
							post.setImgarr(object.getString("imgarr"));
							post.setTopnum(object.getString("topnum"));
							post.setAuthor(object.getString("nickname"));
							post.setHtmlcon(object.getString("noHTMLcon"));
							post.setClicknum(object.getString("clicknum"));
							post.setAnswernum(object.getString("answernum"));
							post.setChangetime(object.getString("changetime"));
							post.setCreatetime(object.getString("createtime"));
							// "imgs" holds a JSON array string of image paths. Empty entries are
							// dropped, so ["a.jpg",""] yields one path.
							JSONArray imgs = JSONArray.parseArray(object
									.getString("imgs"));
							imgUrl = new ArrayList<String>();
							for (int j = 0; j < imgs.size(); j++) {
								String str = imgs.getString(j);
								if (str.length() > 0) {
									imgUrl.add(str);
								}
							}
							post.setImgs(imgUrl);
							pageList.add(post);
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					System.out.println("-------erro------" + content);
					// A null pageList tells onFinish to show the error toast instead of merging.
					pageList = null;
				}

				@Override
				public void onFinish() {
					// onFinish runs after either onSuccess or onFinish's failure counterpart.
					// Initial and pull-down loads replace the whole list, while load-more appends
					// to it.
					if (pageList != null) {
						if (loadType == 0) {
							postsList = new ArrayList<PostsEntity>();
							for (int i = 0; i < pageList.size(); i++) {
								postsList.add(pageList.get(i));
							}
						} else if (loadType == 1) {
							// Resetting the shared counter after a pull-down makes the next
							// load-more request page 2.
							PostsTypeActivity.this.page = 1;
							postsList = new ArrayList<PostsEntity>();
							for (int i = 0; i < pageList.size(); i++) {
								postsList.add(pageList.get(i));
							}
							new Handler().postDelayed(new Runnable() {
								public void run() {
									// 加载完成
									pullToRefresh
											.refreshFinish(0);
								}
							}, 100);
						} else if (loadType == 2) {
							// An empty page means there is nothing more to load. Its branch
							// returns early, which skips the adapter refresh and the dialog
							// dismissal below.
							if (pageList.size() > 0) {
								for (int i = 0; i < pageList.size(); i++) {
									postsList.add(pageList.get(i));
								}
								new Handler().postDelayed(new Runnable() {
									public void run() {
										// 加载完成
										pullToRefresh
												.loadmoreFinish(0);
									}
								}, 300);
							} else {
								PostsTypeActivity.this.page--;
								pullToRefresh
										.loadmoreFinish(0);
								return;
							}
						}
					} else {
						// For the request that failed, both finish calls are made, so whichever
						// gesture started it (pull-down or load-more) is closed.
						Toast.makeText(context, "数据异常,请重试", Toast.LENGTH_SHORT)
								.show();
						if (pullToRefresh != null) {
							if (loadType == 2) PostsTypeActivity.this.page--;
							pullToRefresh.loadmoreFinish(0);
							pullToRefresh.refreshFinish(0);
						}
					}
					// The adapter refresh is wrapped in an invisible/visible toggle on the list.
					listView.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					// The loading dialog is dismissed 100 ms after the list refresh is posted.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 加载完成
							dialog.dismiss();
						}
					}, 100);
				}
			});
		} else {
			// Without a network no request is sent. This branch undoes the load-more increment and
			// closes the pull gesture just as the failure path does.
			if (pullToRefresh != null) {
				if (loadType == 2) PostsTypeActivity.this.page--;
				pullToRefresh.loadmoreFinish(0);
				pullToRefresh.refreshFinish(0);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Description: 页面功能实现
	 */
	private void initEvent() {
		upButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user opens PostActivity with the current category passed as "tag";
				// anyone else is sent to LoginActivity.
				if (IsLoginUtil.IsLogin(context)) {
					// 发帖
					Intent intent = new Intent(context, PostActivity.class);
					intent.putExtra("tag", type);
					JumpActivityUtil.JumpActivity(PostsTypeActivity.this,
							intent);
				} else {
					// 未登陆跳转
					Intent mIntent = new Intent(context, LoginActivity.class);
					JumpActivityUtil.JumpActivity(PostsTypeActivity.this,
							mIntent);
				}
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟分析SDK接口
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟分析SDK接口
		MobclickAgent.onPause(context);
	}

	private class PostsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return postsList == null ? 0 : postsList.size();
		}

		@Override
		public Object getItem(int position) {
			// No item or id is exposed; the click handler reads postsList directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Optimize optimize;
			// Each row view caches its child views in an Optimize holder stored as the view's tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.invitation_list_item, null, false);
				optimize = new Optimize();
				optimize.tv_info = (TextView) convertView
						.findViewById(R.id.truth_list_item_con);
				optimize.tv_title = (TextView) convertView
						.findViewById(R.id.truth_list_item_title);
				optimize.tv_time = (TextView) convertView
						.findViewById(R.id.truth_list_item_tv_time);
				optimize.tv_num = (TextView) convertView
						.findViewById(R.id.truth_list_item_answernum);
				optimize.img_top = (ImageView) convertView
						.findViewById(R.id.truth_list_item_iv_top);
				optimize.tv_nickname = (TextView) convertView
						.findViewById(R.id.truth_list_item_tv_nickname);
				optimize.myGridView = (GridView) convertView
						.findViewById(R.id.invitation_list_item_grid);
				convertView.setTag(optimize);
			} else {
				optimize = (Optimize) convertView.getTag();
			}
			// The nested grid is made non-clickable and disabled, so it does not handle taps
			// itself.
			optimize.myGridView.setClickable(false);
			optimize.myGridView.setPressed(false);
			optimize.myGridView.setEnabled(false);
			if (postsList != null && postsList.size() > 0) {
				// A new GridAdapter is built on every bind, and the shared gridadapter field is
				// overwritten each time.
				gridadapter = new GridAdapter(postsList.get(position).getImgs());
				optimize.myGridView.setAdapter(gridadapter);
				// A state of "1" shows the pinned marker on the row.
				if (postsList.get(position).getState().equals("1")) {
					optimize.img_top.setVisibility(View.VISIBLE);
				} else {
					optimize.img_top.setVisibility(View.GONE);
				}
			}
			// An empty image list prints as "[]" (length 2). A list such as ["x.jpg"] prints as
			// "[x.jpg]" (length 7), and its text is cut to one ellipsized line; otherwise the text
			// may span up to three lines.
			if (postsList.get(position).getImgs().toString().length() > 3) {
				optimize.tv_info.setSingleLine(true);
				optimize.tv_info.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				optimize.tv_info.setSingleLine(false);
				optimize.tv_info.setMaxLines(3);
			}
			// Posts of type "1" show the HTML-stripped text; all others show the raw content.
			if (postsList.get(position).getType().equals("1")) {
				optimize.tv_info.setText(postsList.get(position).getHtmlcon());
			} else {
				optimize.tv_info.setText(postsList.get(position).getCon());
			}
			String time = FormatDateUtil
					.gettime(postsList.get(position).getCreatetime());
			optimize.tv_time.setText(time);
			optimize.tv_title.setText(postsList.get(position).getTitle());
			optimize.tv_num.setText(postsList.get(position).getAnswernum());
			// The nickname is used when present; otherwise the row falls back to the value parsed
			// from "author".
			if (postsList.get(position).getAuthor() != null) {
				optimize.tv_nickname.setText(postsList.get(position)
						.getAuthor());
			} else {
				optimize.tv_nickname.setText(postsList.get(position).getTel());
			}
			return convertView;
		}

	}

	/**
	 * Holder for one post row's child views, kept in the row view's tag.
	 */
	private class Optimize {

		TextView tv_info;
		TextView tv_title;
		TextView tv_time;
		TextView tv_num;
		TextView tv_nickname;
		ImageView img_top;
		GridView myGridView;

	}

	// 九宫格
	class GridAdapter extends BaseAdapter {
		private List<String> lists;

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public GridAdapter(List<String> lists) {
			this.lists = lists;
		}

		@Override
		public int getCount() {
			// The grid is capped at three cells, so a post with 5 images shows its first 3.
			return lists.size() <= 3 ? lists.size() : 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Optimizex optimizex;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.invitation_grid_item, parent, false);
				optimizex = new Optimizex();
				optimizex.img = (ImageView) convertView
						.findViewById(R.id.invitation_grid_item_iv_img);
				convertView.setTag(optimizex);
			} else {
				optimizex = (Optimizex) convertView.getTag();
			}
			// Stored paths are relative: each is prefixed with HttpUtil.IMG_URL, then loaded into
			// the cell by the shared BitmapUtils.
			String path = HttpUtil.IMG_URL + lists.get(position);
			utils.display(optimizex.img, path);
			return convertView;
		}

	}

	private class Optimizex {
		ImageView img;
	}

	/**
	 * Converts dp to pixels and rounds to the nearest integer by adding 0.5 before truncating. At
	 * density 1.5, for example, 5 dp gives 7.5 + 0.5 = 8 px.
	 */
	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
