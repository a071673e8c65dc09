/*
 * Shows the restaurant's profile text and one dining-environment image, both sent as intent extras
 * by the dish detail screen. The screen closes when both are missing. Otherwise the text is set if
 * usable, and the image is loaded from the host prefix plus the passed name.
 */
package org.zalbevik.chihuobang.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;

public class ActivityDishShopElement extends BaseSlidingActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_shop_element);
		// "ActionBar"的设置
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("就餐环境");
		/*************************************************
		 * 传过来的参数
		 *************************************************/
		String shop_info_profile = getIntent().getStringExtra("shop_info_profile");
		String shop_element_img_url = getIntent().getStringExtra("shop_element_img_url");
		/*************************************************
		 * 如果为空，返回上一界面
		 *************************************************/
		if (shop_info_profile == null && shop_element_img_url == null)
		{
			finish();
		}
		else
		{
			// The literal string "null" is treated like a missing value, leaving the layout's own
			// text in place.
			if (shop_info_profile != null && !shop_info_profile.equals("null"))
			{
				((TextView) findViewById(R.id.txt_shop_info_profile)).setText(shop_info_profile);
			}
			SimpleDraweeView img_shop_element = (SimpleDraweeView) findViewById(R.id.img_shop_element);
			// The extra carries only the image name; the host prefix is added here, as in the
			// detail screen.
			img_shop_element.setImageURI(Uri.parse("http://img.example/" + shop_element_img_url));
		}
	}
}
