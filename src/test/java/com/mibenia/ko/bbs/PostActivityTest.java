/*
 * Tests writing a post with photos in PostActivity. MediaStoreImages serves as the phone's media
 * store. write() registers it, so each test calls write() before photos() inserts the eight
 * images. write() also logs in and empties Bimp.tempSelectBitmap, the static selection that album
 * picks fill and the post grid's delete button shrinks. add() opens the camera or the album from
 * the grid's last cell, camera() plays the camera's part, and pick() toggles an album photo. A
 * published post is checked back through TestNet.get and the BBS tab.
 */
package com.mibenia.ko.bbs;

import static com.mibenia.ko.bbs.BbsFragmentTest.row;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

	/** MediaStore on the test's phone: its images are the rows the test inserts; a file scanned keeps its file uri */
	public static class MediaStoreImages extends ContentProvider {
		/**
		 * Rows are kept in the order they were inserted.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every stored row is returned whatever the selection or order; each projected column
			// is looked up by name, and a column the row lacks comes back null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			// Whatever method is called, the answer carries the file uri of the path given as arg.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's eight photos, five in Camera and three in Screenshots, each a picture of its own width */
	private static void photos() throws Exception {
		for (int i = 0; i < 8; i++) {
			// Indices 0 to 4 go to Camera and 5 to 7 to Screenshots, which gives the two folders,
			// with three photos in Screenshots, that the album test expects.
			String folder = i < 5 ? "Camera" : "Screenshots";
			File file = new File(System.getProperty("java.io.tmpdir"), "ko-photos/" + folder + "/" + i + ".png");
			// The folders under the JVM temp folder are created if absent, and a rerun overwrites
			// the same eight files.
			file.getParentFile().mkdirs();
			// Widths of 20 to 27 pixels make every file a different image, and all of them differ
			// from the 40 by 30 camera shot.
			ImageIO.write(new BufferedImage(20 + i, 20, BufferedImage.TYPE_INT_RGB), "png", file);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, file.getPath());
			row.put(MediaStore.Images.Media.BUCKET_ID, folder);
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
	}

	/** PostActivity as the BBS tab's 发帖 starts it, for the user logged in */
	private static ActivityController<PostActivity> write(String tel) throws Exception {
		TestNet.start();
		TestNet.logIn(tel);
		// The selection is static; without this clear, photos from an earlier test would carry
		// over.
		Bimp.tempSelectBitmap.clear();
		// "media" is MediaStore's authority, so the app's resolver queries and inserts reach
		// MediaStoreImages.
		Robolectric.setupContentProvider(MediaStoreImages.class, "media");
		// Tag 0, which the tab's write button also sends, leaves the category unset, so publishing
		// asks for one.
		return Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("tag", 0)).setup();
	}

	/** The grid's add cell, then 拍照 (0) or 相册 (1) */
	private static void add(PostActivity post, int choice) {
		GridView grid = (GridView) post.findViewById(R.id.post_activity_gridview);
		// The last cell is the add cell, after any chosen photos; with none chosen it is position
		// 0.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	/** A picture taken with the camera: written where the app asked the camera to, then back to the screen */
	private static void camera(ActivityController<PostActivity> post) throws Exception {
		add(post.get(), 0);
		ShadowActivity.IntentForResult camera = shadowOf(post.get()).getNextStartedActivityForResult();
		// The app starts the camera with request code 5001 and an EXTRA_OUTPUT file uri.
		assertEquals(5001, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing a JPEG at that uri's path before the result arrives does what the camera app
		// would do.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// Pausing before the result and resuming after it follows the lifecycle of returning from
		// another app.
		post.pause();
		shadowOf(post.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		post.resume();
	}

	private static void pick(GridView grid, int position) {
		// The cell is built fresh with a null convertView, yet clicking its toggle still reaches
		// the adapter's handler, which adds the photo or refuses it.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.toggle_button).performClick();
	}

	private static String served(String path) throws Exception {
		// ISO-8859-1 maps each byte to one char, and the \A delimiter makes next() return the
		// whole stream, so two strings are equal only when the served bytes are equal.
		return new Scanner(new URL(HttpUtil.IMG_URL + path).openStream(), "ISO-8859-1").useDelimiter("\\A").next();
	}

	@Test
	public void aPostWithACameraAndAnAlbumPhotoIsPublishedAndHeadsTheForumWithThem() throws Exception {
		ActivityController<PostActivity> controller = write("13800000103");
		photos();
		PostActivity post = controller.get();
		View publish = post.findViewById(R.id.post_activity_tv_post);
		// Publishing checks title, then content, then tag; the first one missing stops publishing
		// with its own toast.
		publish.performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.post_activity_edit_title)).setText("平台提现到账时间汇总");
		publish.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.post_activity_edit_content)).setText("整理了几家平台的提现到账时间。");
		publish.performClick();
		assertEquals("请选择一个标签", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.post_activity_relative_tag).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.postdialog_tag_tv_truth).performClick();
		assertEquals("揭真相", text(post.getWindow().getDecorView(), R.id.post_activity_tv_tag));
		camera(controller);
		add(post, 1);
		AllPhotoActivity all = Robolectric.buildActivity(AllPhotoActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
		// Position 7, the last of the eight album photos, is added alongside the camera shot.
		pick((GridView) all.findViewById(R.id.myGrid), 7);
		all.findViewById(R.id.all_activity_tv_sure).performClick();
		// After pausing and resuming, the post's grid shows the picks: two photos plus the add
		// cell.
		controller.pause().resume();
		assertEquals(2 + 1, ((GridView) post.findViewById(R.id.post_activity_gridview)).getAdapter().getCount());
		publish.performClick();
		// The publish result is read once TestNet.settle() returns, and by then the screen is
		// finishing.
		TestNet.settle();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());
		// kept under the user, the masked phone for a user without a nickname, with the two photos, each its own
		JSONObject mine = JSON.parseArray(TestNet.get("getPostList", "Area", "1", "Page", "1")).getJSONObject(0);
		assertEquals("平台提现到账时间汇总", mine.getString("title"));
		assertEquals("138****0103", mine.getString("nickname"));
		assertEquals(2, mine.getJSONArray("imgs").size());
		assertNotEquals(served(mine.getJSONArray("imgs").getString(0)), served(mine.getJSONArray("imgs").getString(1)));
		// it heads the BBS tab and opens with its photos
		MainActivity main = TestNet.main("bbs");
		ListView list = (ListView) main.findViewById(R.id.bbs_fragment_list);
		assertEquals("平台提现到账时间汇总", text(row(list, 1), R.id.bbs_list_item_title));
		list.performItemClick(null, 1, 1);
		View note = MainNoteActivityTest.note(shadowOf(main).getNextStartedActivity().getStringExtra("pid"));
		assertEquals("138****0103", text(note, R.id.main_note_activity_author));
		assertEquals(2, ((android.view.ViewGroup) note.findViewById(R.id.mainnote_activity_linear_linearimg)).getChildCount());
	}

	@Test
	public void upToSixPhotosArePickedFromAllPhotosAndAFolderAndOneIsRemoved() throws Exception {
		ActivityController<PostActivity> controller = write("13800000104");
		photos();
		PostActivity post = controller.get();
		add(post, 1);
		Intent album = shadowOf(post).getNextStartedActivity();
		// The album opens on all photos rather than on one folder.
		assertEquals("all", album.getStringExtra("data"));
		AllPhotoActivity all = Robolectric.buildActivity(AllPhotoActivity.class, album).setup().get();
		GridView grid = (GridView) all.findViewById(R.id.myGrid);
		assertEquals(8, grid.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			pick(grid, i);
		}
		assertEquals("确定 ( 5 ) ", text(all.getWindow().getDecorView(), R.id.all_activity_tv_sure));
		// the folders, and three more from Screenshots: the sixth is taken, the seventh refused
		all.findViewById(R.id.all_activity_linear_xc).performClick();
		ShowImgFileActivity files = Robolectric.buildActivity(ShowImgFileActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
		GridView folders = (GridView) files.findViewById(R.id.fileGridView);
		assertEquals(2, folders.getAdapter().getCount());
		View screenshots = folders.getAdapter().getView(1, null, folders);
		assertEquals("Screenshots", text(screenshots, R.id.name));
		assertEquals("3", text(screenshots, R.id.filenum));
		folders.performItemClick(null, 1, 1);
		Intent folder = shadowOf(files).getNextStartedActivity();
		assertEquals("Screenshots", folder.getStringExtra("folderName"));
		AllPhotoActivity one = Robolectric.buildActivity(AllPhotoActivity.class, folder).setup().get();
		GridView oneGrid = (GridView) one.findViewById(R.id.myGrid);
		assertEquals(3, oneGrid.getAdapter().getCount());
		// The first Screenshots pick makes six photos; the second is refused with a toast, and the
		// selection stays at six.
		pick(oneGrid, 0);
		pick(oneGrid, 1);
		assertEquals("超出可选图片张数", ShadowToast.getTextOfLatestToast());
		assertEquals(6, Bimp.tempSelectBitmap.size());
		// Confirming in the folder view finishes it together with the folder list and the
		// all-photos screen.
		one.findViewById(R.id.all_activity_tv_sure).performClick();
		assertTrue(one.isFinishing() && files.isFinishing() && all.isFinishing());
		// back on the post: the six and the add cell; one removed
		controller.pause().resume();
		GridView photos = (GridView) post.findViewById(R.id.post_activity_gridview);
		assertEquals(6 + 1, photos.getAdapter().getCount());
		// Deleting the first cell removes that item from the shared list in place, so the old
		// second item, the same object, moves to index 0.
		ImageItem second = Bimp.tempSelectBitmap.get(1);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo_item_iv_delete).performClick();
		assertEquals(5, Bimp.tempSelectBitmap.size());
		assertSame(second, Bimp.tempSelectBitmap.get(0));
	}
}
