/*
 * Shows a dish's main ingredients and story, sent as intent extras by the dish detail screen,
 * under a toolbar titled 菜品简介. A screen with neither extra closes itself. Otherwise each present
 * text gets its label prefix, and an absent one is shown as an empty string.
 */
package org.zalbevik.chihuobang.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;

public class ActivityDishIntro extends BaseSlidingActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_intro);
		// "ActionBar"的设置
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title layout is inflated into the Toolbar, so the title view is found through the
		// toolbar.
		getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("菜品简介");
		/*************************************************
		 * 传过来的参数
		 *************************************************/
		String dish_ingredients = getIntent().getStringExtra("dish_ingredients");
		String dish_story = getIntent().getStringExtra("dish_story");
		/*************************************************
		 * 如果为空，返回上一界面
		 *************************************************/
		if (dish_ingredients == null && dish_story == null)
		{
			// finish() only schedules the close; onCreate still returns normally, with the texts
			// left unset.
			finish();
		}
		else
		{
			((TextView) findViewById(R.id.txt_dish_ingredients)).setText(dish_ingredients == null ? "" : "主要食材：" + dish_ingredients);
			((TextView) findViewById(R.id.txt_dish_story)).setText(dish_story == null ? "" : "菜品简介：" + dish_story);
		}
	}
}
