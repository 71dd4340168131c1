/*
 * Lets the user compose a forum post with a title, body, one of four area tags and photos, then
 * uploads it as a multipart POST. Selected photos live in the shared static list
 * Bimp.tempSelectBitmap. The grid adapter shows those photos plus a trailing add tile, and the
 * camera result handler appends to the list. onResume rebuilds the adapter so changes made
 * elsewhere appear on return. The list is cleared when posting succeeds or the user backs out, so
 * the next compose starts empty.
 */
package com.mibenia.ko.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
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

import java.io.File;
import java.util.ArrayList;

//发表Activity
public class PostActivity extends Activity
{
	/**
	 * The activity itself, used as the context for toasts, dialogs, preferences and the adapter.
	 */
	Context context = this;
	private TextView tv_tag, tv_post;
	private ImageView iv_back;
	private GridView gridView;
	private PhotoAdapter adapter;
	private EditText et_title, et_content;
	/**
	 * tag is the area code sent to the server, "1" to "4"; it stays null until the launch extra or
	 * the tag dialog sets it, and posting is refused while it is null.
	 */
	private String title, content, tag;
	private Dialog dialog;
	private RelativeLayout relative_tag;
	// 上传服务端的图片Url
	private String ImgUrl = HttpUtil.IMG_URL + "/test/addpost";
	// 最多上传图片张数
	public static int num = 6;
	/**
	 * id and tel come from the stored user and are sent as the Id and Author form fields.
	 */
	private String id;
	private String tel;
	private int type;
	private File file;
	// 需要上传的图片集合
	private ArrayList<File> filelist;
	// 获取PhotoAdapter里面的item组件
	private PhotoAdapter.ViewHolder holder = null;
	// 个人信息
	private UserEntity userEntity;
	// 进度条提示窗
	private ProgressDialog prodialog;

	/**
	 * The user object is read from the "USER" preferences under key "user" and used at once, so it
	 * must already be stored before this screen opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
		userEntity = util.getObject("user", UserEntity.class);
		id = userEntity.getId();
		tel = userEntity.getTel();
		initView();
		initEvent();
	}

	private void initView()
	{
		tv_tag = (TextView) findViewById(R.id.post_activity_tv_tag);
		tv_post = (TextView) findViewById(R.id.post_activity_tv_post);
		iv_back = (ImageView) findViewById(R.id.post_activity_iv_back);
		gridView = (GridView) findViewById(R.id.post_activity_gridview);
		et_title = (EditText) findViewById(R.id.post_activity_edit_title);
		et_content = (EditText) findViewById(R.id.post_activity_edit_content);
		relative_tag = (RelativeLayout) findViewById(R.id.post_activity_relative_tag);
		// A missing extra gives -1, which matches no case, so tag stays null and the label is
		// unchanged; for example, extra 3 sets tag "3" with the matching label.
		type = getIntent().getIntExtra("tag", -1);
		switch (type)
		{
		case 1:
			tag = "1";
			tv_tag.setText("揭真相");
			break;
		case 2:
			tag = "2";
			tv_tag.setText("考察团");
			break;
		case 3:
			tag = "3";
			tv_tag.setText("交流会");
			break;
		case 4:
			tag = "4";
			tv_tag.setText("帮帮忙");
			break;
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Only the trailing add tile opens the chooser: with two photos, positions 0 and 1
				// are photos and position 2 is the tile, so taps on photos do nothing here.
				if (position == Bimp.tempSelectBitmap.size())
				{
					String[] choices = { "拍照", "相册" };
					AlertDialog.Builder ab = new AlertDialog.Builder(context);
					ab.setItems(choices, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							switch (which)
							{
							case 0:
								// This count check against num applies only to the camera choice.
								if (Bimp.tempSelectBitmap.size() == num)
								{
									Toast.makeText(context, "超出可选图片张数", Toast.LENGTH_SHORT).show();
								} else
								{
									FileUtils.openCameraImage(PostActivity.this);
								}
								break;
							case 1:
								// The album screen is told to show all photos; the grid picks up
								// any change to the shared list when onResume runs on return.
								Intent intent = new Intent(context, AllPhotoActivity.class);
								intent.putExtra("data", "all");
								startActivity(intent);// 跳转到选择相册图片页面
								break;
							}

						}
					}).setNegativeButton("取消", null).show();
				}
			}
		});
	}

	private void initEvent()
	{
		iv_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the shared list on exit keeps the next compose from starting with these
				// photos.
				PostActivity.this.finish();
				Bimp.tempSelectBitmap.clear();// 清除缓存的预览图片
			}
		});

		relative_tag.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is built anew on each tap; each option sets the same code and label
				// pair as the switch in initView.
				final View view = LayoutInflater.from(context).inflate(R.layout.postdialog_tag, null);
				TextView tv_exchange = (TextView) view.findViewById(R.id.postdialog_tag_tv_exchange);
				TextView tv_helpout = (TextView) view.findViewById(R.id.postdialog_tag_tv_helpout);
				TextView tv_inspect = (TextView) view.findViewById(R.id.postdialog_tag_tv_inspect);
				TextView tv_truth = (TextView) view.findViewById(R.id.postdialog_tag_tv_truth);
				dialog = new Dialog(context, R.style.dialog);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				tv_exchange.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						tag = "3";
						dialog.dismiss();
						tv_tag.setText("交流会");
					}
				});

				tv_helpout.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						tag = "4";
						dialog.dismiss();
						tv_tag.setText("帮帮忙");
					}
				});

				tv_inspect.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						tag = "2";
						dialog.dismiss();
						tv_tag.setText("考察团");
					}
				});

				tv_truth.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						tag = "1";
						dialog.dismiss();
						tv_tag.setText("揭真相");
					}
				});

			}
		});

		tv_post.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order (title, content, tag, network) and the first failure shows a
				// toast and stops the post.
				title = et_title.getText().toString().trim();
				content = et_content.getText().toString().trim();
				if (title.isEmpty())
				{
					Toast.makeText(context, "标题不能为空", Toast.LENGTH_SHORT).show();
				} else if (content.isEmpty())
				{
					Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else if (tag == null)
				{
					Toast.makeText(context, "请选择一个标签", Toast.LENGTH_SHORT).show();
				} else if (NetWorkUtil.IsNet(context))// 检测网络状态
				{
					// The progress dialog cannot be dismissed by touching outside; the -1, 1,
					// failure and exception paths dismiss it.
					prodialog = new ProgressDialog(context);
					prodialog.setCanceledOnTouchOutside(false);
					prodialog.setMessage("正在发表,请稍后. . .");
					prodialog.show();
					try
					{
						RequestParams params = new RequestParams();
						// Field names are the keys the form posts to the server; Area carries the
						// tag code.
						params.put("Id", id);
						params.put("Area", tag);
						params.put("Author", tel);
						params.put("Title", title);
						params.put("Con", content);

						// 每次发表重新收集图片，避免重试时重复上传
						filelist = new ArrayList<File>();
						for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++)
						{
							String path = String.valueOf(System.currentTimeMillis());
							// 实例化一个本地文件
							file = FileUtils.SaveFile(Bimp.tempSelectBitmap.get(i).getBitmap(), path);
							filelist.add(file);
						}
						if (filelist != null)
						{
							for (int i = 0; i < filelist.size(); i++)
							{
								// File parts are keyed "1", "2", … in list order, so three photos
								// become parts 1, 2 and 3.
								params.put((i + 1) + "", filelist.get(i));
							}
						}

						HttpUtil.sendHttpByPost(ImgUrl, params, new AsyncHttpResponseHandler()
						{
							@Override
							public void onSuccess(String result)
							{
								// The first and last characters of the body are stripped before
								// parsing, so a body of "1" wrapped in quotes yields 1.
								int num = Integer.parseInt(result.substring(1, result.length() - 1));
								switch (num)
								{
								// 返回-1时，说明插入不成功
								case -1:
									prodialog.dismiss();
									Toast.makeText(context, "发表失败,请重试", Toast.LENGTH_SHORT).show();
									break;
								// 返回1时，插入成功
								case 1:
									// On success the screen closes and the shared list is cleared;
									// codes other than -1 and 1 fall through with no action.
									PostActivity.this.finish();
									prodialog.dismiss();
									Bimp.tempSelectBitmap.clear();
									Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
									filelist = new ArrayList<File>();
									break;
								}
							}

							@Override
							public void onFailure(Throwable error, String response)
							{
								prodialog.dismiss();
								Toast.makeText(context, "发表失败,请重试", Toast.LENGTH_SHORT).show();

							}

						});

					} catch (Exception e)
					{
						// This catch covers errors thrown while building the params or saving
						// files; errors from the request itself arrive in onFailure instead.
						e.printStackTrace();
						prodialog.dismiss();
						Toast.makeText(context, "发表失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} else
				{
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; only request code 5001 is handled, as a camera capture.
		if (resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
			case 5001:// 拍照后，将图片写到缓存中
				if (FileUtils.imageUriFromCamera != null)
				{
					try
					{
						// The captured image is loaded from FileUtils.imageUriFromCamera and
						// compressed by comp before being appended; Android calls onResume after
						// this, so the grid shows the new photo.
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), FileUtils.imageUriFromCamera);
						// 压缩图片
						Bitmap newbitmap = FileUtils.comp(bitmap);
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(newbitmap);
						Bimp.tempSelectBitmap.add(takePhoto);
					} catch (Exception e)
					{
						// If loading fails, the list is left unchanged.
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(context);
		// A fresh adapter on each resume makes the grid reflect the shared list after camera or
		// album changes; filelist is reset too.
		adapter = new PhotoAdapter(this);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		filelist = new ArrayList<File>();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes every non-null activity in PublicWay.activityList, clears the shared photo
		// list, closes this screen and returns true to consume the key; other keys get default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			for (int i = 0; i < PublicWay.activityList.size(); i++)
			{
				if (null != PublicWay.activityList.get(i))
				{
					PublicWay.activityList.get(i).finish();
				}
			}
			Bimp.tempSelectBitmap.clear();// 清除图片缓存
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 相册gridView的适配器
	public class PhotoAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;

		public PhotoAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape()
		{
			return shape;
		}

		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		public int getCount()
		{
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		public int getSelectedPosition()
		{
			return selectedPosition;
		}

		/**
		 * Recycled rows reuse the ViewHolder kept as the view tag; the holder is also stored in
		 * the activity's holder field.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.photo_item, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.photo_item_iv_icon);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.photo_item_iv_delete);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.tempSelectBitmap.size())
			{
				// The add tile hides the delete icon and shows the add image; a recycled photo row
				// is switched back below.
				holder.iv_delete.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.add_photos);
			} else
			{
				// 复用的添加按钮视图需要重新显示删除图标
				holder.iv_delete.setVisibility(View.VISIBLE);
				holder.icon.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				// Removal uses the position captured when the row was bound, then
				// notifyDataSetChanged rebinds every row; for example, deleting position 1 of
				// three moves the old position 2 to 1 with a new listener.
				holder.iv_delete.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bimp.tempSelectBitmap.remove(position);
						notifyDataSetChanged();
					}
				});
			}

			return convertView;
		}

		/**
		 * Caches the photo image view and its delete button so recycled rows skip findViewById.
		 */
		public class ViewHolder
		{
			public ImageView icon;
			public ImageView iv_delete;
		}
	}

}
