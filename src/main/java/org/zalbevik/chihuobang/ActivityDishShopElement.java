/*
 * Shows a shop's dining-environment screen, with a fixed toolbar title, a profile text and one
 * photo, both taken from intent extras. When both extras are missing the activity finishes at
 * once. Otherwise the profile text is set unless it is null or the literal text "null", and the
 * photo is loaded through an ImgFactory, which is created in onCreate and released in onDestroy.
 * Up and Back both close the screen with the same right-slide transition.
 */
package org.zalbevik.chihuobang;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.ImgFactory;

public class ActivityDishShopElement extends BaseSlidingActionBarActivity{
	private ImgFactory factory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The factory is created before any view work, so onDestroy can always call destroy on it,
		// even when the screen finishes early below.
		factory = getClient().createImgFactory(-1);
		setContentView(R.layout.activity_dish_shop_element);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.layout_toolbar_title_only, toolbar);

		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		title.setText("就餐环境");
		String shop_info_profile=getIntent().getStringExtra("shop_info_profile");
		String shop_element_img_url=getIntent().getStringExtra("shop_element_img_url");
		// finish() does not return from onCreate, so the view setup is placed in the else branch
		// to skip it when there is nothing to show.
		if(shop_info_profile==null&&shop_element_img_url==null){
			finish();
		}else{
			// The profile may arrive as the four-letter text "null", which is treated the same as
			// a missing extra and leaves the layout's default text.
			if(shop_info_profile!=null&&!shop_info_profile.equals("null")){
				TextView txt_shop_info_profile=(TextView)findViewById(R.id.txt_shop_info_profile);
				txt_shop_info_profile.setText(shop_info_profile);
			}
			ImageView img_shop_element=(ImageView)findViewById(R.id.img_shop_element);
			// The extra is appended to a fixed image host prefix; when only the profile is given,
			// string concatenation yields the prefix followed by the text null.
			int availablePhoto=factory.setImage(img_shop_element, "http://img.example/" + shop_element_img_url);
			// Any result from setImage other than SetSuccess shows the placeholder dish photo
			// instead.
			if(availablePhoto!=ImgFactory.SetSuccess){
				img_shop_element.setImageResource(R.drawable.img_dish_photo);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the factory created in onCreate, once the base class has done its own teardown.
		factory.destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Up is handled here, and the Back override below uses the same slide-out, so both
			// exits look alike.
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha,
				R.anim.push_right_out_no_alpha);
	}
}
