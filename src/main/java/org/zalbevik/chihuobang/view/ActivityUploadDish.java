/*
 * Hosts a multi-step dish upload form as a stack of fragment pages inside one container, and holds
 * the form values that the pages set through its public setters. onCreate adds the first page,
 * unless the activity is recreated, when it takes back the pages and values it had.
 * startFragment hides the current top page and pushes a new one, while the toolbar up button and
 * the back key pop the top page and reveal the one beneath, or close the activity when only the
 * first page remains. fragmentStack mirrors the fragments added to the container, so every push
 * and pop must update both together. completeUploadDish sends the gathered values as one network
 * task, and its result arrives in onSucess or onError.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

public class ActivityUploadDish extends BaseActionBarActivity {

    /**
     * Ordered pages currently added to the container, with the first page at the head and the
     * visible page at the tail; only the tail is shown and the rest are hidden.
     */
    private LinkedList<BaseFragment> fragmentStack;

    /**
     * Image paths for the upload; completeUploadDish copies them in order into four image slots.
     */
    private ArrayList<String> pathList;
    //最后拼成的dishIngredients
    private String dish_ingredients;
    private String restaurant_cut;
    private String cook_cut;
    private String service_cut;
    private String dish_name;
    private String dish_price;
    private int categoryId;
    private String dish_story;
    private String dish_step;
    /**
     * Passed unchanged as the last argument of the add-dish request.
     */
    private int discount;

    /**
     * Handle of the running upload request, kept so onDestroy can cancel it; it is cleared on
     * success.
     */
    private TaskHandle addDishTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_dish);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //添加toolbar上的当前Activity标题
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        // The title view is looked up inside the toolbar, where the layout above was just
        // inflated.
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText("上传菜品");


        // The stack must hold the first page before any push or pop, since startFragment and the
        // back handlers read its last element.
        fragmentStack = new LinkedList<>();
        if (savedInstanceState != null) {
            // Recreated, e.g. on a rotation: the pages are back in the container, in the order
            // they were pushed, and the values the pages set come back from the saved state.
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                if (page != null) {
                    fragmentStack.add((BaseFragment) page);
                }
            }
            pathList = savedInstanceState.getStringArrayList("pathList");
            dish_name = savedInstanceState.getString("dish_name");
            categoryId = savedInstanceState.getInt("categoryId");
            dish_ingredients = savedInstanceState.getString("dish_ingredients");
            dish_story = savedInstanceState.getString("dish_story");
            dish_step = savedInstanceState.getString("dish_step");
            return;
        }
        BaseFragment fragment = new FragmentUploadDishOne();
        fragmentStack.add(fragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_container, fragment);
        ft.commit();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("pathList", pathList);
        outState.putString("dish_name", dish_name);
        outState.putInt("categoryId", categoryId);
        outState.putString("dish_ingredients", dish_ingredients);
        outState.putString("dish_story", dish_story);
        outState.putString("dish_step", dish_step);
    }

    /**
     * Pushes a page: the current top is hidden rather than removed, so its input survives and can
     * be shown again on back. commitAllowingStateLoss lets the push run even after the activity
     * state has been saved, at the cost of losing this transaction if that state is later
     * restored.
     */
    protected void startFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.page_right_entry, R.anim.page_left_exit);
        // getLast is read before the add, so the page hidden is the previous top and not the new
        // one.
        ft.hide(fragmentStack.getLast());
        fragmentStack.add(fragment);
        ft.add(R.id.layout_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the second page when two pages are stacked, or to the first page when
        // it is alone; at any other depth the result is not passed on.
        if (fragmentStack.size() == 2) {
            fragmentStack.get(1).onActivityResult(requestCode, resultCode, data);
        } else if (fragmentStack.size() == 1) {
            fragmentStack.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    //以下为getter setter区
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

    //上传菜品信息到服务器，最多四张图片
    protected void completeUploadDish() {
        // Four slots match the four image arguments of the request; with fewer paths the unused
        // slots stay null, e.g. two paths give {p0, p1, null, null}.
        String imgs[] = new String[4];
        for (int i = 0; i < pathList.size(); i++) {
            imgs[i] = pathList.get(i);
        }
        // The progress dialog is shown before the request starts and dismissed in onSucess or
        // onError.
        dialogShow();
        addDishTask = getNetworkModule()
                .arrangeAddDish("arrangeAddDish",dish_name, categoryId, imgs[0], imgs[1], imgs[2], imgs[3], dish_price, cook_cut, restaurant_cut, service_cut, dish_ingredients, dish_story, dish_step, discount);
        // Registering this activity as receiver routes the result to onSucess or onError;
        // pullTrigger then starts the request.
        addDishTask.setReceiver(this);
        addDishTask.pullTrigger();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still pending when the activity goes away; after a success addDishTask
        // is null, so nothing is cancelled then.
        if (addDishTask!=null) {
            addDishTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        addDishTask = null;
        // Code 1 marks a successful upload: the server message is shown and the activity closes
        // with a slide-out. Any other code shows the message and leaves the form open for another
        // attempt.
        if (result.code() == 1) {
            dialogDismiss();
            toast(result.str());
            finish();
            overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
        } else {
            dialogDismiss();
            toast(result.str());
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        dialogDismiss();
    }

    //点击Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With only the first page left, up closes the activity; otherwise the top page is
                // popped.
                if (fragmentStack.size() == 1) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                } else {
                    // The keyboard is hidden first so it does not stay over the page being
                    // revealed.
                    hideSoftInput();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.page_left_entry, R.anim.page_right_exit);
                    // removeLast both pops the stack and yields the fragment to remove, so the
                    // following getLast sees the new top page.
                    ft.remove(fragmentStack.removeLast());
                    //关闭最上面的Fragment，显示下面的Fragment
                    ft.show(fragmentStack.getLast());
                    ft.commit();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //系统返回键
    @Override
    public void onBackPressed() {
        // Same steps as the toolbar up handling, so both back paths pop pages the same way.
        if (fragmentStack.size() == 1) {
            finish();
            overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
        } else {
            hideSoftInput();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.page_left_entry, R.anim.page_right_exit);
            ft.remove(fragmentStack.removeLast());
            //关闭最上面的Fragment，显示下面的Fragment
            ft.show(fragmentStack.getLast());
            ft.commit();
        }
    }
}
