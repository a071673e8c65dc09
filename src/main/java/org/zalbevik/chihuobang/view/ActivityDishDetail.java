/*
 * Shows one dish's details, keyed by the shop dish id passed in the intent. onCreate shows a
 * progress dialog and sends the detail request. onSucess routes each response by task id: 0 is the
 * detail, 1 the dishes of the same shop, 2 the comments and 3 the add-to-cart result. A successful
 * detail response fills the photo pager and texts, then sends the comment and same-shop requests.
 * The parsed dish stays null until then, so everything that reads it is wired up only after it
 * arrives, except the toolbar cart icon; clicks open related screens with parts of the dish, and
 * scrolling fades the toolbar in over the photo.
 */
package org.zalbevik.chihuobang.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.ui_library.expanableTextView.ExpandableTextView;
import com.meldavel.ui_library.lunBoViewPager.IndicatorViewPager;
import com.meldavel.ui_library.observableView.ObservableScrollView;
import com.meldavel.ui_library.observableView.ObservableScrollViewCallbacks;
import com.meldavel.ui_library.observableView.ScrollState;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;
import org.zalbevik.chihuobang.module_data.client.DishByShop;
import org.zalbevik.chihuobang.module_data.client.DishInfo;
import org.zalbevik.chihuobang.module_data.client.ShopElement;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.DishDetailImageAnimationPagerAdapter;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class ActivityDishDetail  extends BaseActionBarActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ObservableScrollViewCallbacks
{
	/**
	 * Intent extra keys: SHOP_DISH_ID is read in onCreate and passed on, while DISH_DETAIL and
	 * SCORE are only put into the intent for ActivityComment.
	 */
	public static String					DISH_DETAIL	= "dish_detail";
	public static String					SHOP_DISH_ID	= "shop_dish_id";
	public static String					SCORE			= "score";
	
	public FrameLayout						originContentLayout;
	private DishDetailImageAnimationPagerAdapter	mAdapter;
	public IndicatorViewPager					indicatorViewPager;
	private GridView							gridview;
	/**
	 * Handles of the four requests, one per task id 0 to 3; each is set to null when its success
	 * response arrives, and any still held is cancelled in onDestroy.
	 */
	private TaskHandle						detailTask;
	private TaskHandle						shopTask;
	private TaskHandle						commentTask;
	private TaskHandle						addTask;
	/**
	 * Parsed in onSucess from the detail response; null before that, and read by the init methods
	 * and most click cases.
	 */
	private DishInfo						dish;
	private DishRecommendAdapter				adapter;
	/**
	 * Computed in initCommentView with one decimal place; it stays null unless a comment was
	 * shown.
	 */
	private BigDecimal						score;											// 菜的平均分
	private Animation						animation_cart;									// 购物车动画
	private ImageView						mAnimImageView;									// 购物车图片
	
	/**
	 * Starts this screen for a dish through IntentUtils.startPreviewActivity; onItemClick also
	 * uses it to open a recommended dish on top of the current one.
	 */
	public static void startDishDetail(Context context, String shop_dish_id)
	{
		Intent intent = new Intent(context, ActivityDishDetail.class);
		intent.putExtra(SHOP_DISH_ID, shop_dish_id);
		IntentUtils.startPreviewActivity(context, intent);
	}
	
	/**
	 * Read once in onCreate; it keys the detail, comment and add-to-cart requests and is passed to
	 * the comment and buy-now screens.
	 */
	private String shop_dish_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		shop_dish_id = getIntent().getStringExtra(SHOP_DISH_ID);
		// Without an id nothing can be loaded, so the screen closes before any layout is set or
		// any request is sent.
		if (shop_dish_id == null)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.activity_dish_detail);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The custom toolbar layout is inflated into the Toolbar itself, which is why the cart
			// icon is looked up on the toolbar.
			getLayoutInflater().inflate(R.layout.layout_toolbar_dish_detail, toolbar);
			ImageView img_shopping_cart = (ImageView) toolbar.findViewById(R.id.img_shopping_cart);
			img_shopping_cart.setOnClickListener(this);
			originContentLayout = (FrameLayout) findViewById(R.id.origin_content_layout);
			// Dismissed in onSucess or onError, whichever response comes first.
			dialogProgressShow();
			initParallaxFuction();
			getDishDetail();
		}
	}
	/**
	 * Sends the detail request under id 0 with this activity as receiver, keeping the handle in
	 * detailTask so onStop, onRestart and onDestroy can act on it; called from onCreate and again
	 * from onRestart.
	 */
	private void getDishDetail()
	{
		/*************************************************
		 * 加载菜品详情数据
		 *************************************************/
		detailTask = getNetworkModule().arrangeGetDishDetail("arrangeGetDishDetail", shop_dish_id);
		detailTask.setId(0);
		detailTask.setReceiver(this);
		detailTask.pullTrigger();
	}
	private View	viewPager_dish_photo;
	private View	mToolbarView;
	/**
	 * Scroll distance in pixels over which the toolbar goes from transparent to opaque; it is the
	 * divisor in onScrollChanged.
	 */
	private int		mParallaxImageHeight;
	private void initParallaxFuction()
	{
		viewPager_dish_photo = findViewById(R.id.vp_dish_photo);
		
		mToolbarView = findViewById(R.id.toolbar);
		
		// Starts fully transparent so the photo shows through until the page is scrolled.
		setBackgroundAlpha(mToolbarView, 0, getResources().getColor(R.color.app_theme));
		
		ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		scrollView.setScrollViewCallbacks(this);
		scrollView.smoothScrollBy(0, 0);
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
	}
	/**
	 * 标题栏和viewPager的透明变化
	 * 
	 * @param view
	 * @param alpha
	 * @param baseColor
	 */
	
	private void setBackgroundAlpha(View view, float alpha, int baseColor)
	{
		// Scales alpha from 0..1 to 0..255, clamps it, and places it in the top byte over the base
		// colour's RGB, whose own alpha is masked off; the bit ranges don't overlap, so + acts as
		// OR. Example: alpha 0.5 gives (int) 127.5 = 127, i.e. 0x7F in the top byte.
		int alphaBise = (int) (255 * alpha);
		alphaBise = Math.min(255, Math.max(0, alphaBise));
		int color_alpha = (alphaBise << 24);
		int base_color = baseColor & 0x00FFFFFF;
		int color = color_alpha + base_color;
		view.setBackgroundColor(color);
	}
	/**
	 * 设置广告动画ViewPager的适配器,并将数据传给适配器
	 */
	private void initViewPager()
	{
		// Same view id as viewPager_dish_photo, which onScrollChanged moves for the parallax
		// effect.
		indicatorViewPager = (IndicatorViewPager) findViewById(R.id.vp_dish_photo);
		mAdapter = new DishDetailImageAnimationPagerAdapter(this);
		// Each of the four image names is added only if it is non-null and non-empty, in order 1
		// to 4, with the image host prefix; if none qualify, the pager gets an empty list.
		if (dish.dish_img_1 != null && !dish.dish_img_1.equals(""))
		{
			mAdapter.mPic.add("http://img.example/" + dish.dish_img_1);
		}
		if (dish.dish_img_2 != null && !dish.dish_img_2.equals(""))
		{
			mAdapter.mPic.add("http://img.example/" + dish.dish_img_2);
		}
		if (dish.dish_img_3 != null && !dish.dish_img_3.equals(""))
		{
			mAdapter.mPic.add("http://img.example/" + dish.dish_img_3);
		}
		if (dish.dish_img_4 != null && !dish.dish_img_4.equals(""))
		{
			mAdapter.mPic.add("http://img.example/" + dish.dish_img_4);
		}
		indicatorViewPager.setAdapter(mAdapter);
	}
	/**
	 * 初始化菜品信息
	 */
	private void initViews()
	{
		((TextView) findViewById(R.id.txt_dish_price)).setText(dish.dish_price);
		((Button) findViewById(R.id.btn_buy_now)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_add_shoppingcart)).setOnClickListener(this);
		
		((TextView) findViewById(R.id.txt_dish_name)).setText(dish.dish_name);
		((TextView) findViewById(R.id.txt_dish_restaurant_data)).setText(dish.shop_info_name);// 这里与餐厅简介中的名称相同
		((TextView) findViewById(R.id.txt_restaurant_data)).setText(dish.shop_info_name);
		((TextView) findViewById(R.id.txt_restaurant_loaction)).setText("地址：" + dish.shop_info_address);
		((LinearLayout) findViewById(R.id.layout_call)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_restaurant_environment)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_dish_intro)).setOnClickListener(this);
	}
	/**
	 * 初始化添加到购物车动画
	 */
	private void initAnimation()
	{
		// Must have run before an add-to-cart success can play the animation; onSucess checks both
		// fields for null and otherwise only shows a toast.
		mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
		animation_cart = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		animation_cart.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The success toast is shown here, when the animation ends, not in onSucess.
				mAnimImageView.setVisibility(View.INVISIBLE);
				toast("添加购物车成功!");
			}
		});
	}
	/**
	 * 初始化菜的评价信息
	 */
	private void initComment()
	{
		// Requests a single comment (start 1, count 1, per the argument notes) under id 2; its
		// only use is to decide whether the comment block shows and which review it displays.
		commentTask = getNetworkModule().arrangeGetDishComment("arrangeGetDishComment", shop_dish_id,//餐品id
				1,// 开始
				1, // 条数
				0);
		
		commentTask.setId(2);
		commentTask.setReceiver(this);
		commentTask.pullTrigger();
	}
	/**
	 * 初始化评论View
	 */
	
	private void initCommentView(CommentMyDish comment)
	{
		// The average comes from dish.userReviewList of the detail response, while the comment
		// argument only supplies the one review displayed below it.
		TextView txt_score = (TextView) findViewById(R.id.txt_score);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ImageView img_user_photo = (ImageView) findViewById(R.id.img_user_photo);
		TextView txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		RatingBar ratingBar_single = (RatingBar) findViewById(R.id.ratingBar_single);
		TextView txt_comment_time = (TextView) findViewById(R.id.txt_comment_time);
		ExpandableTextView expand_text_view = (ExpandableTextView) findViewById(R.id.expand_text_view);
		findViewById(R.id.layout_more_comment).setOnClickListener(this);
		ArrayList<CommentMyDish> userReviewList = dish.userReviewList;// 评论所有数据
		score = BigDecimal.ZERO;
		// Each dish_taste string is parsed with new BigDecimal(String), so every value must be a
		// plain decimal number.
		for (int i = 0; i < userReviewList.size(); i++)
		{
			score = score.add(new BigDecimal(userReviewList.get(i).dish_taste));
		}
		// The list must be non-empty, since its size is the divisor. The result is rounded
		// half-even to one decimal: tastes 4, 5, 5 sum to 14, and 14 / 3 = 4.666... gives 4.7.
		score = score.divide(new BigDecimal(userReviewList.size()), 1, BigDecimal.ROUND_HALF_EVEN);
		ratingBar.setRating(score.floatValue());
		// The concatenation uses BigDecimal.toString, so a score of 4.7 shows as 4.7分.
		txt_score.setText(score + "分");
		
		Picasso.with(this).load("http://img.example/" + comment.img_1).into(img_user_photo);
		txt_user_name.setText(comment.name);
		// The single review's own taste score, parsed as a float for its rating bar.
		ratingBar_single.setRating(Float.parseFloat(comment.dish_taste));
		txt_comment_time.setText(comment.user_addtime);
		expand_text_view.setText(comment.user_content);
	}
	
	/**
	 * 初始化推荐菜品View
	 */
	private void initGridView()
	{
		// The adapter is created empty; the same-shop request under id 1, built from the loaded
		// dish's shop id and dish id, fills it when its response arrives.
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new DishRecommendAdapter(this, getLayoutInflater());
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		/*************************************************
		 * 数据
		 *************************************************/
		shopTask = getNetworkModule().arrangeGetDishByShop("arrangeGetDishByShop", dish.shop_info_id, dish.dish_id);
		shopTask.setId(1);
		shopTask.setReceiver(this);
		shopTask.pullTrigger();
	}
	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
	{
		int baseColor = getResources().getColor(R.color.app_theme);
		
		// Alpha grows from 0 to 1 across the first mParallaxImageHeight pixels of scroll and stays
		// at 1 beyond that. Example with height 300: scrollY 0 gives 1 - 300/300 = 0, scrollY 150
		// gives 0.5, and scrollY 400 gives 1 - 0/300 = 1.
		float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;
		
		setBackgroundAlpha(mToolbarView, alpha, baseColor);
		
		// Integer halving moves the photo down by half the scroll distance, so it scrolls away at
		// half speed.
		ViewHelper.setTranslationY(viewPager_dish_photo, scrollY / 2);
	}
	/**
	 * Required by ObservableScrollViewCallbacks; touch events need no handling here.
	 */
	@Override
	public void onDownMotionEvent()
	{
	}
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState)
	{
	}
	@Override
	public void onClick(View v)
	{
		// Except for the toolbar cart icon, each listener here is set only after the dish has
		// loaded, so these cases may read dish.
		switch (v.getId()) // 判断是哪一个按钮被按下
		{
			case R.id.layout_call:
				Intent intent1 = new Intent();
				// ACTION_DIAL opens the dialer with the shop's number filled in; the user still
				// has to place the call.
				intent1.setAction(Intent.ACTION_DIAL);
				String data = "tel:" + dish.shop_info_contact_tel;
				Uri uri = Uri.parse(data);
				intent1.setData(uri);
				startActivity(intent1);
				break;
			case R.id.layout_restaurant_environment:
				Intent intent2 = new Intent(this, ActivityDishShopElement.class);
				intent2.putExtra("shop_info_profile", dish.shop_info_profile);
				ArrayList<ShopElement> shop_element_List = dish.shop_element_List;
				// Only the first environment image is passed, and only when the list has one;
				// ActivityDishShopElement closes itself if both of its extras are missing.
				if (shop_element_List != null && !shop_element_List.isEmpty())
				{
					intent2.putExtra("shop_element_img_url", shop_element_List.get(0).img_url);
				}
				IntentUtils.startPreviewActivity(this, intent2);
				// 设置切换动画，从右边进入，左边退出
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_dish_intro:
				Intent intent3 = new Intent(this, ActivityDishIntro.class);
				intent3.putExtra("dish_ingredients", dish.dish_ingredients);
				intent3.putExtra("dish_story", dish.dish_story);
				IntentUtils.startPreviewActivity(this, intent3);
				// 设置切换动画，从右边进入，左边退出
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_more_comment:
				Intent intent4 = new Intent(this, ActivityComment.class);
				intent4.putExtra(DISH_DETAIL, dish);
				intent4.putExtra(SHOP_DISH_ID, shop_dish_id);
				// score is set here because this listener is attached in initCommentView, the same
				// call that computes it.
				intent4.putExtra(SCORE, score.floatValue());
				IntentUtils.startPreviewActivity(this, intent4);
				// 设置切换动画，从右边进入，左边退出
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.btn_buy_now:
				Intent intent9 = new Intent(this, ActivityBuyNowCheck.class);
				intent9.putExtra("product_id", shop_dish_id);
				Bundle bundle = new Bundle();
				// The dish goes as a Serializable inside a Bundle under "bundle", and this screen
				// is started directly rather than through IntentUtils.
				bundle.putSerializable("dish", dish);
				intent9.putExtra("bundle", bundle);
				startActivity(intent9);
				// 设置切换动画，从右边进入，左边退出
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.btn_add_shoppingcart:
				/*************************************
				 * 加购物车
				 ************************************/
				addTask = getNetworkModule().arrangeAddCart("arrangeAddCart", shop_dish_id, 1, 0);
				addTask.setId(3);
				addTask.setReceiver(this);
				addTask.pullTrigger();
				break;
			case R.id.img_shopping_cart:
				// Opens the main screen on page 1 and closes this one.
				startActivity(new Intent(this, ActivityMain.class).putExtra("selectPage", 1));
				// 设置切换动画，从右边进入，左边退出
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				finish();
				break;
		}
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// Only this screen's own request (a dish opened from this one has its own under way). One
		// that had already ended, in an error, is dropped; a cancelled one is made again in onRestart.
		if (detailTask != null && !detailTask.cancel())
		{
			detailTask = null;
		}
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (detailTask != null)
		{
			// getDishDetail replaces detailTask with a fresh handle under id 0.
			getDishDetail();
		}
	}
	/** 当Activity销毁的时候取消所有的网络请求 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each handle is nulled when its success response arrives, so only requests still pending,
		// or ended in an error, are cancelled here.
		if (detailTask != null)
		{
			detailTask.cancel();
		}
		if (shopTask != null)
		{
			shopTask.cancel();
		}
		if (commentTask != null)
		{
			commentTask.cancel();
		}
		if (addTask != null)
		{
			addTask.cancel();
		}
	}
	@Override
	public void onSucess(TaskHandle handle, CHBRsp result)
	{
		super.onSucess(handle, result);
		// Routes by the id set on each handle; the ids differ, so only one of the blocks below
		// runs per response.
		if (handle.id() == 0)
		{
			// Nulled first so that onStop and onRestart see the request as finished.
			detailTask = null;
			if (result.code() == 1)
			{
				try
				{
					// On a parse failure the dialog is closed and nothing else is filled or
					// requested.
					dish = result.parseDishDetail();
				}
				catch (HttpProcessException e)
				{
					e.printStackTrace();
					dialogProgressDismiss();
					return;
				}
				// The dialog closes once the dish is parsed. After that the pager and texts are
				// filled, the comment (id 2) and same-shop (id 1) requests are sent, and the cart
				// animation is prepared.
				dialogProgressDismiss();
				
				/** **********设置广告动画ViewPager的适配器********* */
				initViewPager();
				
				/** ********************菜品简介************* */
				initViews();
				
				/** ****初始化菜的评价********* */
				initComment();
				
				/** **************创建和设置GridView******* */
				initGridView();
				// 初始化加入购物车动画
				initAnimation();
			}
			else
			{
				dialogProgressDismiss();
				// A non-success code shows the server's message and leaves the page unfilled.
				toast(result.str());
			}
		}
		else
		{
			// Responses for ids 1 to 3 also dismiss the progress dialog.
			dialogProgressDismiss();
		}
		/** **************创建和设置GridView******* */
		if (handle.id() == 1)
		{
			shopTask = null;
			if (result.code() == 1)
			{
				List<DishByShop> list = null;
				try
				{
					list = result.ParseDishByShop();
				}
				catch (HttpProcessException e)
				{
					e.printStackTrace();
					findViewById(R.id.txt_no_dish).setVisibility(View.VISIBLE);
					return;
				}
				// Zero items show the no-dish text; up to six items are shown as they are; more
				// than six are cut to the first six, so nine items keep indexes 0 to 5.
				if (list.size() <= 0)
				{
					findViewById(R.id.txt_no_dish).setVisibility(View.VISIBLE);
				}
				else if (list.size() <= 6)
				{
					adapter.addData(list);
					findViewById(R.id.txt_no_dish).setVisibility(View.GONE);
				}
				else if (list.size() > 6)
				{
					List<DishByShop> list_limit = new ArrayList<>(6);
					for (int i = 0; i < 6; i++)
					{
						list_limit.add(list.get(i));
					}
					adapter.addData(list_limit);
					findViewById(R.id.txt_no_dish).setVisibility(View.GONE);
				}
				// Rows were added through addData and the grid is now told to redraw; with zero
				// items nothing was added.
				adapter.notifyDataSetChanged();
			}
			else
			{
				findViewById(R.id.txt_no_dish).setVisibility(View.VISIBLE);
			}
		}
		/** ************菜的评论，如果返回有数据就显示，否则隐藏****** */
		if (handle.id() == 2)
		{
			commentTask = null;
			if (result.code() == 1)
			{
				IDData data = null;
				try
				{
					data = result.PareseDishComment();
				}
				catch (HttpProcessException e)
				{
					e.printStackTrace();
					findViewById(R.id.layout_have_comment).setVisibility(View.GONE);
					findViewById(R.id.txt_no_comment).setVisibility(View.VISIBLE);
					return;
				}
				// The parsed data is read as a raw List and treated as comments; only the first
				// one is displayed.
				List<CommentMyDish> list = data.tryToGet(List.class);
				if (list.size() > 0)
				{
					findViewById(R.id.layout_have_comment).setVisibility(View.VISIBLE);
					findViewById(R.id.txt_no_comment).setVisibility(View.GONE);
					// 初始化评论View
					CommentMyDish comment = list.get(0);
					initCommentView(comment);
				}
				else
				{
					findViewById(R.id.layout_have_comment).setVisibility(View.GONE);
					findViewById(R.id.txt_no_comment).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				findViewById(R.id.layout_have_comment).setVisibility(View.GONE);
				findViewById(R.id.txt_no_comment).setVisibility(View.VISIBLE);
			}
		}
		/** *******************加入购物车********************** */
		if (handle.id() == 3)
		{
			addTask = null;
			if (result.code() == 1)// 如果添加成功
			{
				// If initAnimation has not run, the server's message is shown instead of the
				// animation; a non-success code shows nothing.
				if (mAnimImageView != null && animation_cart != null)
				{
					mAnimImageView.setVisibility(View.VISIBLE);
					mAnimImageView.startAnimation(animation_cart);
				}
				else
				{
					toast(result.str());
				}
			}
		}
	}
	@Override
	public void onError(TaskHandle handle, Throwable error)
	{
		// Only the dialog is closed on any task's error; the handle field is not cleared.
		super.onError(handle, error);
		dialogProgressDismiss();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Opens a new detail screen for the tapped recommended dish on top of this one.
		ActivityDishDetail.startDishDetail(this, adapter.getItem(position).shop_dish_id);
		overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
	}
	/**
	 * 推荐菜适配器
	 * 
	 */
	static class DishRecommendAdapter extends ListAdapter<DishByShop>
	{
		protected Context		context;
		protected LayoutInflater	inflater;
		
		/**
		 * Starts empty; rows are added through ListAdapter.addData from onSucess.
		 */
		public DishRecommendAdapter(Context context, LayoutInflater inflater)
		{
			this.inflater = inflater;
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			ViewHolder holder;
			
			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to re-inflate it. We only inflate a new View when the
			// convertView
			// supplied
			// by the GridView is null.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.layout_griview_item_activity_dish_detail, parent, false);
				
				// Creates a ViewHolder and store references to the three children
				// views;
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.img_dish_photo = (SimpleDraweeView) convertView.findViewById(R.id.img_dish_photo);
				holder.txt_dish_name = (TextView) convertView.findViewById(R.id.txt_dish_name);
				holder.txt_dish_price = (TextView) convertView.findViewById(R.id.txt_dish_price);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextViews
				// and the image view.
				holder = (ViewHolder) convertView.getTag();
			}
			// Each cell shows the dish's first image with the host prefix, its name and its price.
			DishByShop dish = getItem(position);
			// 图片
			holder.img_dish_photo.setImageURI(Uri.parse("http://img.example/" + dish.img_1));
			// 菜名
			holder.txt_dish_name.setText(dish.name);
			// 价格
			holder.txt_dish_price.setText(dish.price);
			return convertView;
		}
	}
	/**
	 * Child views of one grid cell, kept as the cell's tag so that recycled cells skip
	 * findViewById.
	 */
	static private class ViewHolder
	{
		public SimpleDraweeView	img_dish_photo;
		public TextView		txt_dish_name;
		public TextView		txt_dish_price;
	}
}
