/*
 * Shows the forum tab: an advert carousel at the top and a pull-to-refresh, paged list of posts
 * below it. onCreateView builds the views, then starts two network requests: one for the banner
 * and one, through InitHttp, for page 1 of the posts. InitHttp collects each response into
 * pageList and, in onFinish, either replaces postsList (first load or refresh) or appends to it
 * (load more), then redraws BbsAdapter. BbsAdapter binds each row from postsList and gives it a
 * GridAdapter for up to three thumbnails. Both adapters load images through the shared BitmapUtils
 * field.
 */
package com.mibenia.ko.bbs;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.androiddevelop.cycleviewpager.lib.ADInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.PostsEntity;
import com.mibenia.ko.util.CycleViewPager;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullableListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 论坛
 * */

public class BbsFragment extends Fragment {

	/**
	 * headerView is inflated on its own and added as the list header, so every list position is
	 * one more than its index in postsList.
	 */
	private View bbsView, headerView;
	private PullToRefreshLayout refreshLayout;

	private LinearLayout linear_exchange, linear_inspect, linear_truth,
			linear_help, linear_type, linear_rm;
	private PullableListView mListView;
	private BbsAdapter adapter;
	/**
	 * hotUrl returns a JSON array of posts for one page; ggUrl returns an object whose "data"
	 * array holds the banner entries.
	 */
	private String hotUrl = HttpUtil.URL + "getPostList", ggUrl = HttpUtil.URL
			+ "getBBSBanner";
	/**
	 * postsList is everything BbsAdapter shows. pageList holds one response only: onStart empties
	 * it, onSuccess fills it and onFailure sets it to null to mark the failure.
	 */
	private List<PostsEntity> postsList, pageList;
	/**
	 * The last page requested. onLoadMore raises it before the request, and InitHttp lowers it
	 * again when that page fails or comes back empty.
	 */
	private int page = 1;
	private GridAdapter gridadapter;
	private BitmapUtils utils;
	/**
	 * One holder field reused by every grid cell; GridAdapter.getView points it at the current
	 * cell each time.
	 */
	private Optimizex optimizex = null;
	/**
	 * Loading dialog, shown by initDialog and closed by InitHttp's callbacks.
	 */
	private Dialog dialog;
	// 广告条
	private CycleViewPager cycleViewPager;

	/**
	 * One ADInfo per banner entry, in server order; views holds the matching image views plus two
	 * wrap-around copies.
	 */
	private List<ADInfo> infos;

	private List<String> imgUrl;

	private TextView tv_post;

	// 缓存路径名
	private String cachepath = Environment.getExternalStorageDirectory()
			+ "/cacheWDZTC";

	private List<ImageView> views;
	/**
	 * Set by getImageView and returned from it, so each call overwrites the previous value.
	 */
	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters here: utils must exist before initView, which hands it to
		// PauseOnScrollListener, and the dialog is created after initView has already started the
		// first post request.
		bbsView = inflater.inflate(R.layout.bbs_fragment, container, false);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.bbs_list_head, null);
		// The carousel is a child fragment placed into the bbs_fragment_myviewpager container;
		// initViewPager later feeds it the data.
		cycleViewPager = new CycleViewPager();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.bbs_fragment_myviewpager, cycleViewPager);
		ft.commit();
		// Without an attached activity, utils stays null, and the scroll listener and GridAdapter
		// get null.
		if (getActivity() != null) {
			utils = new BitmapUtils(getActivity(), cachepath);
			utils.configDefaultLoadingImage(
					R.color.app_color_text_gray_shallowx);
		}
		initView();
		initDialog();
		initEvent();
		initViewPager();
		return bbsView;
	}

	/**
	 * Shows a cancelable loading view right away; InitHttp dismisses it when the post request ends
	 * or when there is no network.
	 */
	private void initDialog() {
		dialog = new Dialog(getActivity(), R.style.dialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	// 初始化控件
	private void initView() {
		refreshLayout = (PullToRefreshLayout) bbsView
				.findViewById(R.id.bbs_fragment_refresh_view);
		linear_exchange = (LinearLayout) headerView
				.findViewById(R.id.bbs_fragment_linear_exchange);
		linear_inspect = (LinearLayout) headerView
				.findViewById(R.id.bbs_fragment_linear_inspect);

		linear_truth = (LinearLayout) headerView
				.findViewById(R.id.bbs_fragment_linear_truth);
		linear_help = (LinearLayout) headerView
				.findViewById(R.id.bbs_fragment_linear_help);
		linear_type = (LinearLayout) headerView
				.findViewById(R.id.bbs_fragment_linear_type);
		linear_rm = (LinearLayout) headerView
				.findViewById(R.id.bbs_fragment_linear_rm);
		mListView = (PullableListView) bbsView
				.findViewById(R.id.bbs_fragment_list);

		tv_post = (TextView) bbsView.findViewById(R.id.bbs_fragment_tv_post);
		// 设置滚动时暂停加载图片
		mListView.setOnScrollListener(new PauseOnScrollListener(utils, true,
				true));
		adapter = new BbsAdapter();
		// The header is added before setAdapter, so it sits at list position 0.
		mListView.addHeaderView(headerView);
		mListView.setAdapter(adapter);
		postsList = new ArrayList<PostsEntity>();
		// Type 0 is the first load: it replaces postsList, and with no layout it has nothing to
		// finish.
		InitHttp(1, null, 0);

		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// 下拉刷新操作
						InitHttp(1, pullToRefreshLayout, 1);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// 加载操作
						page++;
						// Example: the list shows pages 1 and 2, page becomes 3 and page 3 is
						// requested. If the result is empty or the request fails, InitHttp sets
						// page back to 2.
						InitHttp(page, pullToRefreshLayout, 2);
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 第0项是头部，不对应帖子
				if (position < 1) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						MainNoteActivity.class);
				// Subtracts one for the header: tapping position 3 opens postsList.get(2).
				intent.putExtra("pid", postsList.get(position - 1).getPid());
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});

	}

	private void initEvent() {
		tv_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting needs a logged-in user; otherwise the login screen opens instead.
				if (IsLoginUtil.IsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(),
							PostActivity.class);
					intent.putExtra("tag", 0);
					JumpActivityUtil.JumpActivity(getActivity(), intent);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					JumpActivityUtil.JumpActivity(getActivity(), intent);
				}
			}
		});
		linear_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PostsTypeActivity.class);
				// The type values 1 to 4 match the area codes that BbsAdapter turns into tag
				// labels: 1 truth, 2 inspect, 3 exchange, 4 help.
				intent.putExtra("type", 4);
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});
		linear_truth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PostsTypeActivity.class);
				intent.putExtra("type", 1);
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});
		linear_inspect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PostsTypeActivity.class);
				intent.putExtra("type", 2);
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});
		linear_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PostsTypeActivity.class);
				intent.putExtra("type", 3);
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});
	}

	/* 初始化广告栏 */
	private void initViewPager() {
		views = new ArrayList<ImageView>();
		infos = new ArrayList<ADInfo>();

		RequestParams params = new RequestParams();
		// The banner loads separately from the posts, and its result does not touch the loading
		// dialog.
		HttpUtil.sendHttpByGet(ggUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				JSONObject object = JSONObject.parseObject(content);
				System.out.println("-------objectxxxxxxx------" + object);
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.size(); i++) {
					JSONObject jsonObject = JSONObject.parseObject(array
							.getString(i));
					ADInfo info = new ADInfo();
					// The image path is prefixed with IMG_URL; "url" is the link opened on click
					// and "title" goes into the type field.
					info.setUrl(HttpUtil.IMG_URL
							+ jsonObject.getString("pic"));
					info.setHttp(jsonObject.getString("url"));
					info.setType(jsonObject.getString("title"));
					infos.add(info);
				}
				// 没有广告时不设置轮播
				if (infos.isEmpty()) {
					return;
				}
				// 将最后一个ImageView添加进来
				views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
				// Views get one extra copy at each end. With entries A, B, C the list becomes C,
				// A, B, C, A, which is size n+2, while infos stays A, B, C.
				for (int i = 0; i < infos.size(); i++) {
					views.add(getImageView(infos.get(i).getUrl()));
				}
				// 将第一个ImageView添加进来
				views.add(getImageView(infos.get(0).getUrl()));

				// 设置循环，在调用setData方法前调用
				cycleViewPager.setCycle(true);
				if (views != null) {
					// setData runs 120 ms later on a Handler. setCycle(true) was already called,
					// as setData requires.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							cycleViewPager.setData(views, infos,
									mAdCycleViewListener);
						}
					}, 120);
				}
				// 设置轮播
				cycleViewPager.setWheel(true);
				// 设置轮播时间
				cycleViewPager.setTime(3200);
				// 设置圆点指示图标组居中显示
				cycleViewPager.setIndicatorCenter();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On failure, infos stays empty and the carousel gets no data.
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 通过url返回Imageview对象
	 * 
	 * */
	public ImageView getImageView(String url) {
		// Without an activity, nothing is inflated and the method returns whatever imageView last
		// held, which is null on the first call.
		if (getActivity() != null) {
			imageView = (ImageView) LayoutInflater.from(getActivity())
					.inflate(R.layout.view_banner, null);
			// 缓存路径名
			String cachepath_ban = Environment.getExternalStorageDirectory()
					+ "/cacheWDZTC_ban";
			// Each banner image gets its own BitmapUtils with a cache directory separate from the
			// list images.
			BitmapUtils utils = new BitmapUtils(getActivity(), cachepath_ban);
			utils.configDefaultLoadingImage(
					R.color.app_color_text_gray_shallowx);
			utils.display(imageView, url);
		}
		return imageView;
	}

	/**
	 * 获取最新数据
	 */
	private void InitHttp(int page, final PullToRefreshLayout pullToRefreshLayout, int type) {
		// type selects the merge in onFinish: 0 is the first load, 1 is pull-to-refresh (page back
		// to 1) and 2 is load more (append). pullToRefreshLayout is null only for type 0.
		if (getActivity() != null) {
			boolean isNet = NetWorkUtil.IsNet(getActivity());
			if (isNet) {
				RequestParams params = new RequestParams();
				// Fixed query values; only Page changes between calls.
				params.put("Area", "0");
				params.put("width", "220");
				params.put("Page", page + "");

				HttpUtil.sendHttpByGet(hotUrl, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								// A fresh buffer for each request, so a page never mixes with an
								// earlier response.
								pageList = new ArrayList<PostsEntity>();
							}

							@Override
							public void onSuccess(int statusCode, String result) {
								// If parsing gives null, pageList stays empty rather than null, so
								// onFinish treats it as a successful empty page.
								JSONArray array = JSONArray.parseArray(result);
								if (array != null) {
									System.out.println("-----array----"
											+ array);

									for (int i = 0; i < array.size(); i++) {
										PostsEntity postsEntity = new PostsEntity();

										JSONObject object = array
												.getJSONObject(i);
										postsEntity.setId(object
												.getString("id"));
										postsEntity.setCon(object
												.getString("con"));
										postsEntity.setPid(object
												.getString("pid"));
										postsEntity.setArea(object
												.getString("area"));

										postsEntity.setType(object
												.getString("type"));
										// The server's "author" goes into tel and "nickname" into
										// author; the adapter shows tel only when author is null.
										postsEntity.setTel(object
												.getString("author"));
										postsEntity.setState(object
												.getString("state"));
										postsEntity.setTitle(object
												.getString("title"));
										postsEntity.setImgarr(object
												.getString("imgarr"));
										postsEntity.setTopnum(object
												.getString("topnum"));
										postsEntity.setAuthor(object
												.getString("nickname"));
										postsEntity.setClicknum(object
												.getString("clicknum"));
										postsEntity.setHtmlcon(object
												.getString("noHTMLcon"));// 没有样式的文本
										postsEntity.setAnswernum(object
												.getString("answernum"));
										postsEntity.setChangetime(object
												.getString("changetime"));
										postsEntity.setCreatetime(object
												.getString("createtime"));

										// "imgs" is a JSON array of image paths; empty strings are
										// dropped, so getImgs holds only non-empty paths.
										JSONArray jsonArray = JSONArray
												.parseArray(object
														.getString("imgs"));
										imgUrl = new ArrayList<String>();
										for (int j = 0; j < jsonArray.size(); j++) {
											String img = jsonArray.getString(j);
											if (img.length() > 0) {
												imgUrl.add(img);
											}
										}
										postsEntity.setImgs(imgUrl);
										pageList.add(postsEntity);
									}
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								// null is how onFinish tells a failed request from an empty one.
								pageList = null;
								dialog.dismiss();
							}

							@Override
							public void onFinish() {
								// onFinish runs after onSuccess or onFailure, so every merge and
								// every cleanup of the UI happens here.
								if (pageList != null) {
									if (type == 0) {
										// Type 0 replaces the list with a copy of the page.
										postsList = new ArrayList<PostsEntity>();
										for (int i = 0; i < pageList.size(); i++) {
											postsList.add(pageList.get(i));
										}

									} else if (type == 1) {
										// A refresh resets the shared page counter so the next
										// load-more asks for page 2. The layout is told it
										// finished 100 ms later.
										BbsFragment.this.page = 1;
										postsList = new ArrayList<PostsEntity>();
										for (int i = 0; i < pageList.size(); i++) {
											postsList.add(pageList.get(i));
										}
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														// 千万别忘了告诉控件刷新完毕了哦！
														pullToRefreshLayout
																.refreshFinish(0);
													}
												}, 100);
									} else if (type == 2) {
										// Type 2 appends through setPosts. An empty page undoes
										// onLoadMore's increment, ends the load-more spinner and
										// returns before the adapter is notified.
										if (pageList.size() > 0) {
											adapter.setPosts(pageList);
											new Handler().postDelayed(
													new Runnable() {
														@Override
														public void run() {
															// 千万别忘了告诉控件加载完毕了哦！
															pullToRefreshLayout
																	.loadmoreFinish(0);
														}
													}, 300);
										} else {
											BbsFragment.this.page--;
											pullToRefreshLayout
													.loadmoreFinish(0);
											return;
										}
									}
								} else {
									// Failure path: the counter is rolled back only for load more,
									// and both finish calls run because the type is not checked
									// there.
									if (getActivity() != null) {
										Toast.makeText(getActivity(),
												"数据异常,请重试", Toast.LENGTH_SHORT)
												.show();
									}
									if (pullToRefreshLayout != null) {
										if (type == 2) BbsFragment.this.page--;
										pullToRefreshLayout.loadmoreFinish(0);
										pullToRefreshLayout.refreshFinish(0);
									}

								}
								// Reached for every outcome except an empty load-more page. The
								// header rows linear_type and linear_rm appear, and the dialog
								// closes, 100 ms later.
								mListView.setVisibility(View.INVISIBLE);
								adapter.notifyDataSetChanged();
								mListView.setVisibility(View.VISIBLE);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										linear_type
												.setVisibility(View.VISIBLE);
										linear_rm
												.setVisibility(View.VISIBLE);
										dialog.dismiss();
									}
								}, 100);
							}
						});
			} else {
				// No network: it reports at once and ends any pull or load gesture. On the first
				// call from initView, dialog has not been created yet, which is why it is checked
				// for null.
				Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT)
						.show();
				if (pullToRefreshLayout != null) {
					if (type == 2) BbsFragment.this.page--;
					pullToRefreshLayout
							.loadmoreFinish(0);
					pullToRefreshLayout
							.refreshFinish(0);
				}
				if (dialog != null) {
					System.out.println("----------dismissdismissdismiss--------------");
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * Banner taps open the entry's link in BbsWebViewActivity, but only while the carousel is set
	 * to cycle.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				Intent intent = new Intent(getActivity(),
						BbsWebViewActivity.class);
				System.out.println("-------uri-------" + info.getHttp());
				intent.putExtra("uri", info.getHttp());
				intent.putExtra("title", info.getType());
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		}
	};

	/**
	 * 帖子列表适配器
	 */
	class BbsAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			// Returns 0 until the list exists; this count leaves out the header.
			return (postsList == null) ? 0 : postsList.size();
		}

		@Override
		public Object getItem(int position) {
			return postsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows use the holder pattern: a new view stores its Optimize in the tag, and a reused
		 * view takes it back, so every field below must be set again for each position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Optimize op = null;

			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.bbs_list_item, null, false);
				op = new Optimize();

				op.tv_content = (TextView) convertView
						.findViewById(R.id.bbs_list_item_content);
				op.tv_author = (TextView) convertView
						.findViewById(R.id.bbs_list_item_author);

				op.tv_title = (TextView) convertView
						.findViewById(R.id.bbs_list_item_title);
				op.tv_tag = (TextView) convertView
						.findViewById(R.id.bbs_list_item_tv_tag);
				op.img_top = (ImageView) convertView
						.findViewById(R.id.bbs_list_item_iv_top);
				op.myGridView = (GridView) convertView
						.findViewById(R.id.bbs_list_item_grid);
				convertView.setTag(op);
			} else {
				op = (Optimize) convertView.getTag();
			}

			op.myGridView.setClickable(false);
			op.myGridView.setPressed(false);
			op.myGridView.setEnabled(false);

			if (postsList != null && postsList.size() > 0) {
				// A new GridAdapter for each bind, so a recycled row never keeps the previous
				// post's images.
				gridadapter = new GridAdapter(postsList.get(position).getImgs());
				op.myGridView.setAdapter(gridadapter);
				// Uses the list's text form: an empty list gives "[]" (length 2), so the text gets
				// up to three lines. One image "a.jpg" gives "[a.jpg]" (length 7), so the text is
				// one line ending in an ellipsis.
				if (postsList.get(position).getImgs().toString().length() > 3) {
					op.tv_content.setSingleLine(true); // 单行显示
					op.tv_content.setEllipsize(TextUtils.TruncateAt.END); // 多出部分用省略号代替
				} else {
					op.tv_content.setSingleLine(false);
					op.tv_content.setMaxLines(3);
				}
				op.tv_title.setText(postsList.get(position).getTitle());
				if (postsList.get(position).getAuthor() != null) {
					op.tv_author.setText(postsList.get(position).getAuthor());
				} else {
					op.tv_author.setText(postsList.get(position).getTel());
				}
				// 判断是否是富文本

				if (postsList.get(position).getType().equals("1")) {
					// Type "1" posts show the plain-text version from noHTMLcon; other types show
					// con as is.
					op.tv_content.setText(postsList.get(position).getHtmlcon());
				} else {
					op.tv_content.setText(postsList.get(position).getCon());
				}
				// 是否置顶标签
				if (postsList.get(position).getState().equals("1")) {
					op.img_top.setVisibility(View.VISIBLE);
				} else {
					op.img_top.setVisibility(View.GONE);
				}
				if (postsList.get(position).getArea() != null
						&& postsList.get(position).getArea().length() > 0) {

					// Area codes 1 to 4 set the tag label. Any other number, or an empty area,
					// leaves whatever text the recycled row last had.
					switch (Integer.parseInt(postsList.get(position).getArea())) {
					case 1:
						op.tv_tag.setText("揭真相");
						break;
					case 2:
						op.tv_tag.setText("考察团");
						break;
					case 3:
						op.tv_tag.setText("交流会");
						break;
					case 4:
						op.tv_tag.setText("帮帮忙");
						break;
					}
				}

			}
			return convertView;
		}

		/**
		 * 追加一页帖子到列表
		 * */
		public void setPosts(List<PostsEntity> posts) {
			// Appends to the shared postsList; the caller must call notifyDataSetChanged
			// afterward.
			postsList.addAll(posts);
		}
	}

	/**
	 * Binds at most three thumbnails of one post inside its row's grid.
	 */
	class GridAdapter extends BaseAdapter {

		private List<String> lists;

		public GridAdapter(List<String> imgs) {
			this.lists = imgs;
		}

		@Override
		public int getCount() {
			// Caps the grid at three cells: five images give 3, and two give 2.
			return (lists.size() <= 3) ? lists.size() : 3;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.invitation_grid_item, parent, false);
				optimizex = new Optimizex();

				optimizex.img = (ImageView) convertView
						.findViewById(R.id.invitation_grid_item_iv_img);
				convertView.setTag(optimizex);
			} else {
				optimizex = (Optimizex) convertView.getTag();
			}
			// The stored paths are relative; IMG_URL is the prefix that makes them full.
			String path = HttpUtil.IMG_URL + lists.get(position);
			// Shares the fragment's utils, so list thumbnails use the cacheWDZTC directory and
			// pause while the list scrolls.
			utils.display(optimizex.img, path,
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView img, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							img.setImageBitmap(bitmap);

						}

						@Override
						public void onLoadFailed(ImageView img, String uri,
								Drawable drawable) {
							// Every failed thumbnail shows its own toast.
							Toast.makeText(getActivity(), "图片加载失败",
									Toast.LENGTH_SHORT).show();
						}
					});

			return convertView;
		}

	}

	// 从dp转换为px
	public int Dp2Px(float dp) {
		// Rounds to the nearest pixel: at density 1.5, 15 dp gives 15 × 1.5 + 0.5 = 23.0, so 23
		// px.
		float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * View holder for one post row, stored in the row view's tag.
	 */
	private class Optimize {
		TextView tv_content, tv_author, tv_title, tv_tag;
		private ImageView img_top;
		GridView myGridView;
	}
	private class Optimizex {
		ImageView img;
	}
}
