/*
 * Shows a paged image carousel with one indicator dot per ad and optional automatic paging. Data
 * can be set before or after the view exists: setData binds at once only when the ViewPager is
 * present, otherwise onCreateView binds it. toInfoPosition maps a page to its ad index, and
 * jumpFromEnds moves off the padding pages without animation. The wheel runnable advances one page
 * after time milliseconds and is rescheduled after each page change or settled drag.
 */
package com.mibenia.ko.util;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.androiddevelop.cycleviewpager.lib.ADInfo;

import com.mibenia.ko.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播（Fragment）：循环时views为[最后一张, 全部..., 第一张]，停在首尾假页时跳到对应的真页
 */
public class CycleViewPager extends Fragment {
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageCycleViewListener listener;
	private boolean isCycle, isWheel, indicatorCenter;
	private int time = 5000;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so wheel runs on that
	 * thread.
	 */
	private Handler handler = new Handler();

	// 轮播：翻到下一页
	private Runnable wheel = new Runnable() {
		@Override
		public void run() {
			// Leaving a padding page first makes the next step land on a real page: with three ads
			// there are five pages, and on page 4, the copy of the first ad, it jumps to page 1
			// and then animates to page 2.
			jumpFromEnds();
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	};

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_show_viewpager, container,
				false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view
				.findViewById(R.id.layout_viewpager_indicator);
		if (indicatorCenter) {
			indicatorLayout.setGravity(Gravity.CENTER);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// The dot follows the ad index, not the page, so a padding page lights the dot of
				// the image it copies.
				setIndicator(toInfoPosition(page));
				startWheel();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// Auto-paging pauses while the user drags and restarts once the pager settles.
					handler.removeCallbacks(wheel);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Checked at idle so a swipe onto a padding page ends on the matching real
					// page.
					jumpFromEnds();
					startWheel();
				}
			}

			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {
			}
		});
		// Binds whatever setData stored before the view existed; without a setData call it binds
		// empty lists.
		bind();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(wheel);
		// With these null, setData only stores its arguments and startWheel posts nothing until
		// the view is recreated.
		viewPager = null;
		indicatorLayout = null;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置轮播的图片和广告；循环时views比infos首尾各多一张
	 */
	public void setData(List<ImageView> views, List<ADInfo> infos,
			ImageCycleViewListener listener) {
		// The caller's lists are kept by reference, not copied.
		this.views = views;
		this.infos = infos;
		this.listener = listener;
		if (viewPager != null) {
			bind();
		}
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		startWheel();
	}

	public void setTime(int time) {
		this.time = time;
		startWheel();
	}

	public void setIndicatorCenter() {
		indicatorCenter = true;
		if (indicatorLayout != null) {
			indicatorLayout.setGravity(Gravity.CENTER);
		}
	}

	// 把数据放进已有的控件：指示点、点击事件、适配器
	private void bind() {
		// Old dots are removed first so rebinding does not stack them.
		indicatorLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(indicatorLayout
				.getContext());
		for (int i = 0; i < infos.size(); i++) {
			indicatorLayout.addView(inflater.inflate(
					R.layout.view_show_viewpager_point, indicatorLayout, false));
		}
		for (int i = 0; i < views.size(); i++) {
			// The ad index is fixed per view when bound: with three ads in cycle mode, view 0 maps
			// to (0 - 1 + 3) % 3 = 2, the last ad.
			final int position = toInfoPosition(i);
			views.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(infos.get(position), position, v);
					}
				}
			});
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is the caller's ImageView itself, so destroyItem must remove it from
				// the container before it can be added again.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
		// In cycle mode page 1 is the first real image, so both the start page and dot 0 refer to
		// the first ad.
		viewPager.setCurrentItem(isCycle ? 1 : 0, false);
		setIndicator(0);
		startWheel();
	}

	// 页码对应广告列表中的位置
	private int toInfoPosition(int page) {
		// Shifts by one and wraps: page 0 maps to the last ad and the page after the last real one
		// maps back to ad 0.
		return isCycle ? (page - 1 + infos.size()) % infos.size() : page;
	}

	private void setIndicator(int position) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			((ImageView) indicatorLayout.getChildAt(i))
					.setImageResource(i == position ? R.drawable.icon_point_pre
							: R.drawable.icon_point);
		}
	}

	// 停在首尾的假页时，不带动画地跳到显示同一张图的真页
	private void jumpFromEnds() {
		int last = views.size() - 1;
		if (isCycle && viewPager.getCurrentItem() == 0) {
			// last - 1 is the real page for the last ad and page 1 the real page for the first ad;
			// animation is off so the switch is not seen.
			viewPager.setCurrentItem(last - 1, false);
		} else if (isCycle && viewPager.getCurrentItem() == last) {
			viewPager.setCurrentItem(1, false);
		}
	}

	// 重新计时，time毫秒后翻页
	private void startWheel() {
		// A pending step is always cleared first, so repeated calls never queue two steps.
		handler.removeCallbacks(wheel);
		if (isWheel && isCycle && viewPager != null && views.size() > 1) {
			handler.postDelayed(wheel, time);
		}
	}
}
