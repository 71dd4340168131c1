/*
 * A three-tab screen: a ViewPager holds three fragments, with a text label and an underline above
 * it. Tapping a label moves the pager to that index. Every page change, whether from a tap or a
 * swipe, slides the underline and recolours the labels. The fragment list, textList, grayIcon and
 * redIcon are parallel and indexed 0 to 2 in the same order, so adding a tab means extending all
 * four. The underline's position comes from offset, one third of the screen width, and from start,
 * the x position where the last animation left the line.
 */
package com.mibenia.ko.tally;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TzfxActivity extends FragmentActivity {
	private ImageView backImageView;
	private RelativeLayout lineLayout;
	private View lineView;
	private TextView ptfxTextView;
	private TextView tbfxTextView;
	private TextView tzcjTextView;
	/**
	 * Used for the getSystemService lookup of the screen width.
	 */
	private Context context = this;
	private ViewPager viewPager;
	private List<Fragment> tzFragments;
	private PagerAdapter adapter;
	private int offset;
	private int start;
	private List<TextView> textList;
	/**
	 * Indexed in step with textList: entry i is the icon shown for label i when it is not
	 * selected, and redIcon holds the selected version.
	 */
	private int[] grayIcon = {R.drawable.tally_activity_ptfx_gray_icon,
			R.drawable.tally_activity_tbfx_gray_icon,
			R.drawable.tally_activity_tzcj_gray_icon};
	
	private int[] redIcon = {R.drawable.tally_activity_ptfx_red_icon,
			R.drawable.tally_activity_tbfx_red_icon,
			R.drawable.tally_activity_tzcj_red_icon};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzfx_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		// Registers the activity with ActivityManage and then builds the views; initView must run
		// before initEvent because initEvent uses the label fields.
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics sessions are opened here and closed in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initEvent() {
		ptfxTextView.setOnClickListener(new MyListener(0));
		tbfxTextView.setOnClickListener(new MyListener(1));
		tzcjTextView.setOnClickListener(new MyListener(2));

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.tzfx_activity_iv_back);
		viewPager = (ViewPager) findViewById(R.id.tzfx_activity_pager);
		ptfxTextView = (TextView) findViewById(R.id.tzfx_activity_ptfx_text);
		tbfxTextView = (TextView) findViewById(R.id.tzfx_activity_tbfx_text);
		tzcjTextView = (TextView) findViewById(R.id.tzfx_activity_tzcj_text);
		lineLayout = (RelativeLayout) findViewById(R.id.tzfx_activity_line_layout);
		lineView = findViewById(R.id.tzfx_activity_line_view);
		start = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int mWidth = wm.getDefaultDisplay().getWidth();
		
		// UNSPECIFIED specs let the label report its natural width before layout has happened.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ptfxTextView.measure(w, h);
		// Worked example: a 1080 px screen and a 100 px label give a line width of 120, an offset
		// of 360 and a left padding of (360 - 120) / 2 = 120. The line then spans 120 to 240,
		// centred in the first third.
		int width = ptfxTextView.getMeasuredWidth()+20;
		ViewGroup.LayoutParams lp = lineView.getLayoutParams();
		lp.width = width;
		offset = (mWidth / 3);
		lineView.setLayoutParams(lp);
		lineLayout.setPadding((offset-width)/2, 0, 0, 0);
		tzFragments = new ArrayList<Fragment>();
		// The order here fixes the tab indexes used by MyListener, textList and the icon arrays.
		tzFragments.add(new TzzbFragment());
		tzFragments.add(new QxfxFragment());
		tzFragments.add(new TzcjFragment());
		textList = new ArrayList<TextView>();
		textList.add(ptfxTextView);
		textList.add(tbfxTextView);
		textList.add(tzcjTextView);
		adapter = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The page-change listener is attached only after this call, so selecting page 0 here does
		// not trigger the restyling.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The line moves along x only; going from tab 0 to tab 2 with offset 360
				// translates it from 0 to 720, and start then records 720 for the next move.
				startAnimation(lineView,start, offset*position);
				start = offset*position;
				// Every label is restyled on each change, not just the old and new tabs: the
				// selected one gets its red icon and red text, and the others get gray.
				for (int i = 0; i < textList.size(); i++) {
					if (i == position) {						
						Drawable drawable = getResources().getDrawable(redIcon[i]);
						// setCompoundDrawables draws a drawable using its own bounds, so the
						// bounds are set to its minimum size first.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						textList.get(i).setCompoundDrawables(null, drawable, null, null);
						textList.get(i).setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
				
					}else{
						Drawable drawable = getResources().getDrawable(grayIcon[i]);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						textList.get(i).setCompoundDrawables(null, drawable, null, null);
						textList.get(i).setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	/**
	 * fillAfter keeps the view drawn at the end offset, because a TranslateAnimation does not
	 * change the view's layout position.
	 */
	private void startAnimation(View view,int start,int end){
		Animation animation = new TranslateAnimation(start, end, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		view.startAnimation(animation);
	}
	
	/**
	 * Hands out the pre-built fragments in tzFragments by index rather than creating new ones.
	 */
	private class PagerAdapter extends FragmentPagerAdapter{

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return tzFragments.get(position);
		}

		@Override
		public int getCount() {
			return tzFragments.size();
		}
		
	}
	
	/**
	 * The label's index only selects the page; the visual update comes from the page-change
	 * listener that follows.
	 */
	private class MyListener implements View.OnClickListener {
		private int index = 0;

		public MyListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};
}
