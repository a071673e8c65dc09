/*
 * Shows one event read from the intent's serialized "act" extra: a header image, a toolbar that
 * fades in as the page scrolls, text blocks filled from the act, and a three-tab pager whose
 * fragments each receive the same act. startActDetail builds the intent with the act and a flag,
 * and onCreate either finishes at once when the act is missing or wires the views in a fixed
 * order. Tapping sign-up opens a progress dialog and starts a network task, and either callback
 * closes the dialog.
 */
package org.zalbevik.chihuobang.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.ui_library.indicator.IndicatorViewPager;
import com.meldavel.ui_library.indicator.ScrollIndicatorView;
import com.meldavel.ui_library.indicator.slidebar.ColorBar;
import com.meldavel.ui_library.indicator.utils.OnTransitionTextListener;
import com.meldavel.ui_library.indicator.utils.ViewPagerExx;
import com.meldavel.ui_library.observableView.ObservableScrollView;
import com.meldavel.ui_library.observableView.ObservableScrollViewCallbacks;
import com.meldavel.ui_library.observableView.ScrollState;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import org.zalbevik.chihuobang.module_network.task.TaskHandle;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.base.CHBApplication;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.ActInfo;

/**
 * An activity (event): its picture, name, place, times and host, and the pages 活动详情/活动简介/主办方.
 * The sign-up button asks the server and shows its answer; it is hidden when opened from my
 * activities.
 */
public class ActivityActDetail extends BaseSlidingActionBarActivity implements View.OnClickListener,
		ObservableScrollViewCallbacks{

	/**
	 * The event on show; set in onCreate and handed to every tab fragment.
	 */
	private ActInfo act;
	/**
	 * Scroll distance in pixels over which the toolbar goes from clear to opaque.
	 */
	private int mParallaxImageHeight;
	/**
	 * img_act_photo moves at half the scroll speed; mToolbarView has its background alpha driven
	 * by scroll.
	 */
	private View img_act_photo,mToolbarView;
	private IndicatorViewPager indicatorViewPager;
	/**
	 * The number of titles sets both the page count and the fragments array size, so it must match
	 * the three fragments built in initLayoutFour.
	 */
	private String[] tabTitles = { "活动详情", "活动简介", "主办方" };
	private Fragment[] fragments;
	/**
	 * Used by the adapter to build tab views; it must be set before setAdapter.
	 */
	private LayoutInflater inflate;

	/**
	 * flagFromMyAct is unboxed by putBoolean, so passing null throws NullPointerException.
	 */
	public static void startActDetail(Context context, ActInfo act, Boolean flagFromMyAct) {
		Intent intent = new Intent(context, ActivityActDetail.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("act", act);
		bundle.putBoolean("flagFromMyAct", flagFromMyAct);
		intent.putExtras(bundle);
		IntentUtils.startPreviewActivity(context, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a missing act is handled, by finishing before any layout is set; the extras
		// themselves are expected to exist, as startActDetail guarantees.
		act = (ActInfo) getIntent().getExtras().getSerializable("act");
		if (act == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_act_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);

		// An absent flag reads as false, so the button stays visible and gets the click listener.
		if (getIntent().getExtras().getBoolean("flagFromMyAct")){
			findViewById(R.id.btn_apply).setVisibility(View.GONE);
		}else {
			findViewById(R.id.btn_apply).setOnClickListener(this);
		}

		// Must run before any scroll callback, since onScrollChanged reads the toolbar view and
		// image height set here.
		initParallaxFuction();
		initImageView();
		initLayoutOne();
		initLayoutTwo();
		initLayoutThree();
		initLayoutFour();
	}

	private void initParallaxFuction(){
		img_act_photo = findViewById(R.id.image);

		mToolbarView = findViewById(R.id.toolbar);
		// Starts fully transparent to match a scroll position of 0.
		setBackgroundAlpha(mToolbarView, 0, getResources().getColor(R.color.app_theme));
		final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		scrollView.setScrollViewCallbacks(this);
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
	}

	private void setBackgroundAlpha(View view, float alpha, int baseColor) {
		// Scales alpha from 0..1 to 0..255, clamps it, and shifts it into the top byte; for
		// example, 0.5 gives 127, which is 0x7F000000.
		int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
		// Drops the base color's own alpha, so the bits of a and rgb never overlap and a + rgb
		// equals a | rgb.
		int rgb = 0x00ffffff & baseColor;
		view.setBackgroundColor(a + rgb);
	}

	private void initImageView(){
		ImageView act_img = (ImageView) findViewById(R.id.image);

		// The placeholder shows while the image loads, and stays if it cannot be loaded.
		Picasso.with(this).load("http://img.example/" + act.img)
				.placeholder(R.drawable.img_dish_photo).error(R.drawable.img_dish_photo).into(act_img);
	}


	private void initLayoutOne(){
		TextView txt_act_name = (TextView) findViewById(R.id.txt_act_name);
		TextView txt_cat_location = (TextView) findViewById(R.id.txt_act_location);

		txt_act_name.setText(act.title);
		txt_cat_location.setText(act.address);

	}

	private void initLayoutTwo(){
		TextView txt_apply_time_data = (TextView)findViewById(R.id.txt_apply_time_data);
		TextView txt_act_time_data = (TextView)findViewById(R.id.txt_act_time_data);
		TextView txt_act_compere_data = (TextView)findViewById(R.id.txt_act_compere_data);

		txt_apply_time_data.setText(act.reg_time);
		txt_act_time_data.setText(act.start_time);
		txt_act_compere_data.setText(act.compere);

	}

	private void initLayoutThree(){
		RelativeLayout layout_three = (RelativeLayout) findViewById(R.id.layout_three);
		layout_three.setOnClickListener(this);
		TextView view = (TextView)findViewById(R.id.txt_applyed_user_data);
	}

	private void initLayoutFour(){
		ViewPagerExx viewPager = (ViewPagerExx) findViewById(R.id.tab_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
		indicator.setScrollBar(new ColorBar(this, Color.rgb(255, 102, 153),5));
		// Tab text colors come from resources; both size ids are the same, so tab text stays one
		// size.
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, R.color.app_theme, R.color.main)
				.setSizeId(this, R.dimen.tab_top_fontsize_unselect, R.dimen.tab_top_fontsize_unselect));

		// One fragment per title, in tab order.
		fragments = new Fragment[tabTitles.length];
		fragments[0] = new FragmentActDetail();
		fragments[1] = new FragmentActBrief();
		fragments[2] = new FragmentActShop();

		viewPager.setOffscreenPageLimit(2);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		// Must be set before setAdapter, because getViewForTab reads it when the tabs are built.
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager.setAdapter(new ActDetailIndicatorAdapter(getSupportFragmentManager()));


	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.app_theme);
		// With a height of 300, scrollY 0 gives 0, 150 gives 0.5, and 300 or more gives 1.
		float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;
		setBackgroundAlpha(mToolbarView, alpha, baseColor);
		// Integer division halves the offset and truncates it, so scrollY 5 moves the image by 2.
		ViewHelper.setTranslationY(img_act_photo, scrollY / 2);
	}

	/**
	 * Required by the scroll callbacks; touch events need no action here.
	 */
	@Override
	public void onDownMotionEvent() {}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_apply:
				// This dialog is closed in onSucess or onError.
				dialogShow();
				// The same string is the tag onDestroy passes to cancelAll.
				TaskHandle handle = getNetworkModule().arrangeApplyAct("arrangeApplyAct", act.id);
				// This activity is the receiver, so the result arrives in onSucess() on the main
				// thread.
				handle.setReceiver(this);
				handle.pullTrigger();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// A sign-up still under way is dropped with the screen.
		CHBApplication.getHttpQueues().cancelAll("arrangeApplyAct");
		super.onDestroy();
	}

	@Override
	public void onSucess(TaskHandle handle, CHBRsp result) {
		super.onSucess(handle, result);
		// Both branches close the dialog and toast the server's message, whatever the code.
		if (result.code() == 1) {
			dialogDismiss();
			toast(result.str());
		}else {
			dialogDismiss();
			toast(result.str());
		}
	}

	@Override
	public void onError(TaskHandle handle, Throwable throwable) {
		super.onError(handle, throwable);
		// Only the dialog closes here; no message is shown.
		dialogDismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up finishes with the same slide-right transition that back uses.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed finishes the activity, so this animation replaces the
		// default exit one.
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}

	/**
	 * Supplies tab views and fragments from tabTitles and fragments, matched by position.
	 */
	private class ActDetailIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public ActDetailIndicatorAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			// The modulo keeps the index inside tabTitles even when position exceeds the title
			// count.
			textView.setText(tabTitles[position % tabTitles.length]);
			// Padding values are in pixels.
			textView.setPadding(30, 0, 30, 0);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("act", act);
			// Returns the instance built in initLayoutFour every time, after giving it a new
			// bundle that holds the act.
			fragments[position].setArguments(bundle);
			return fragments[position];
		}
		@Override
		public int getItemPosition(Object object) {
			// Makes the pager treat every page as changed on notifyDataSetChanged, so the pages
			// are rebuilt.
			return PagerAdapter.POSITION_NONE;
		}

	}
}
