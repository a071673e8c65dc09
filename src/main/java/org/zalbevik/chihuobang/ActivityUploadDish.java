/*
 * Hosts the dish upload flow as a stack of step fragments in one container, starting with
 * FragmentUploadDishOne. The steps store what the user enters through the setters here, and
 * completeUploadDish sends it all in one add-dish request whose reply arrives in onResult.
 * fragmentStack mirrors the fragments added to the container: the last entry is visible and the
 * rest are hidden. Pushing hides the top; going back removes the top and shows the one below.
 */
package org.zalbevik.chihuobang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import galvorix.magi.tasks.TaskHandle;

import java.util.ArrayList;
import java.util.LinkedList;

import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.client.CHBRsp;

public class ActivityUploadDish extends BaseActionBarActivity {
	/**
	 * Every fragment added to layout_container, in order, with the shown step last. After onCreate
	 * it always has at least one entry, and the back paths never pop the last one.
	 */
	private LinkedList<BaseFragment> fragmentStack;

	// 各步骤填写的菜品数据
	private ArrayList<String> pathList;
	private String dish_ingredients, dish_name, dish_story, dish_step,
			dish_price, restaurant_cut, cook_cut, service_cut;
	private int categoryId, discount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps are not restored after a recreation (the data they set here is not kept), so
		// the upload starts again from the first step alone.
		super.onCreate(null);
		setContentView(R.layout.activity_upload_dish);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getLayoutInflater()
				.inflate(R.layout.layout_toolbar_title_only, toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("上传菜品");
		fragmentStack = new LinkedList<BaseFragment>();
		BaseFragment fragment = new FragmentUploadDishOne();
		fragmentStack.add(fragment);
		FragmentTransaction action = getSupportFragmentManager()
				.beginTransaction();
		action.add(R.id.layout_container, fragment);
		action.commit();
	}

	/**
	 * The current top is hidden rather than removed, so the steps below keep what was entered when
	 * the user comes back. commitAllowingStateLoss lets the push go through even after the state
	 * has been saved.
	 */
	protected void startFragment(BaseFragment fragment) {
		FragmentTransaction action = getSupportFragmentManager()
				.beginTransaction();
		action.setCustomAnimations(R.anim.page_right_entry, R.anim.page_left_exit);
		action.hide(fragmentStack.getLast());
		fragmentStack.add(fragment);
		action.add(R.id.layout_container, fragment);
		action.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Results are forwarded only when one or two steps are on the stack, and always to the top
		// one; with three or more, nothing is forwarded.
		if (fragmentStack.size() == 2) {
			fragmentStack.get(1).onActivityResult(requestCode, resultCode, data);
		} else if (fragmentStack.size() == 1) {
			fragmentStack.get(0).onActivityResult(requestCode, resultCode, data);
		}
	}

	public ArrayList<String> getPathList() {
		return pathList;
	}

	public void setPathList(ArrayList<String> pathList) {
		this.pathList = pathList;
	}

	public String getDish_ingredients() {
		return dish_ingredients;
	}

	public void setDish_ingredients(String dish_ingredients) {
		this.dish_ingredients = dish_ingredients;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public String getDish_story() {
		return dish_story;
	}

	public void setDish_story(String dish_story) {
		this.dish_story = dish_story;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getDish_step() {
		return dish_step;
	}

	public void setDish_step(String dish_step) {
		this.dish_step = dish_step;
	}

	public String getDish_price() {
		return dish_price;
	}

	public void setDish_price(String dish_price) {
		this.dish_price = dish_price;
	}

	public String getRestaurant_cut() {
		return restaurant_cut;
	}

	public void setRestaurant_cut(String restaurant_cut) {
		this.restaurant_cut = restaurant_cut;
	}

	public String getCook_cut() {
		return cook_cut;
	}

	public void setCook_cut(String cook_cut) {
		this.cook_cut = cook_cut;
	}

	public String getService_cut() {
		return service_cut;
	}

	public void setService_cut(String service_cut) {
		this.service_cut = service_cut;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	protected void completeUploadDish() {
		// Paths fill the slots in order, and unused slots stay null; for example, two paths send
		// imgs[2] and imgs[3] as null.
		String[] imgs = new String[4];
		for (int i = 0; i < pathList.size(); i++) {
			imgs[i] = pathList.get(i);
		}
		dialogShow();
		TaskHandle handle = getClient().arrangeAddDish(dish_name, categoryId,
				imgs[0], imgs[1], imgs[2], imgs[3], dish_price, cook_cut,
				restaurant_cut, service_cut, dish_ingredients, dish_story,
				dish_step, discount);
		// No id is set, since onResult here handles every reply the same way.
		handle.setReceiver(this);
		handle.pullTrigger();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// On success, the server message is shown and the whole flow closes; on failure, the user
		// stays on the current step with the message.
		if (result.code() == 1) {
			dialogDismiss();
			toast(result.str());
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
		} else {
			dialogDismiss();
			toast(result.str());
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		dialogDismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// With only the first step left, up closes the activity; otherwise it pops the top
			// step exactly as onBackPressed does.
			if (fragmentStack.size() == 1) {
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha,
						R.anim.push_right_out_no_alpha);
				return true;
			}
			hideSoftInput();
			FragmentTransaction action = getSupportFragmentManager()
					.beginTransaction();
			action.setCustomAnimations(R.anim.page_left_entry, R.anim.page_right_exit);
			// removeLast returns the top fragment for removal, so the following getLast is the
			// step below it.
			action.remove(fragmentStack.removeLast());
			action.show(fragmentStack.getLast());
			action.commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (fragmentStack.size() == 1) {
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
		} else {
			hideSoftInput();
			FragmentTransaction action = getSupportFragmentManager()
					.beginTransaction();
			action.setCustomAnimations(R.anim.page_left_entry, R.anim.page_right_exit);
			action.remove(fragmentStack.removeLast());
			action.show(fragmentStack.getLast());
			action.commit();
		}
	}

}
