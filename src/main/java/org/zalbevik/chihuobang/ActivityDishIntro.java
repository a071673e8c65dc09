/*
 * Shows a dish's main ingredients and its story, both taken from intent extras. The activity
 * finishes at once if both extras are missing. If only one is missing, that line is left blank.
 */
package org.zalbevik.chihuobang;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;

public class ActivityDishIntro extends BaseSlidingActionBarActivity{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_intro);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("菜品简介");
		
		String dish_ingredients = getIntent().getStringExtra("dish_ingredients");
		String dish_story = getIntent().getStringExtra("dish_story");
		// With neither extra there is nothing to show, so the activity closes before filling any
		// text.
		if (dish_ingredients == null && dish_story == null) {
			this.finish();
			return ;
		}
		((TextView)findViewById(R.id.txt_dish_ingredients)).setText(dish_ingredients == null ? "":"主要食材：" + dish_ingredients);
		((TextView)findViewById(R.id.txt_dish_story)).setText(dish_story == null ? "":"菜品简介：" + dish_story);
    }
	
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
	 
	 @Override
		public void onBackPressed() {
		 	super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
		}
}
