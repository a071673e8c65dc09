/*
 * Base activity for sliding action-bar screens, with the same behavior as the plain action-bar
 * base. It registers and unregisters itself with CHBApplication, reports resume and pause to
 * MobclickAgent, and manages a plain loading dialog plus an API-14-and-up progress dialog. Below
 * API 14 the progress calls fall back to the plain dialog. It is an empty Receiver of CHBRsp and
 * animates a right push on home or back exits.
 */
package org.zalbevik.chihuobang.base;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.meldavel.ui_library.slideActivity.SlidingActionbarActivity;
import com.umeng.analytics.MobclickAgent;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.task.Receiver;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.DialogLoading;
import org.zalbevik.chihuobang.widget.DialogProgressBar;

public class BaseSlidingActionBarActivity extends SlidingActionbarActivity implements Receiver<CHBRsp> {

    /**
     * Built in onCreate and rebuilt on demand; it is also the progress dialog below API 14.
     */
    private DialogLoading dialogLoading;
    /**
     * Null on devices below API 14, where nothing reads it.
     */
    private DialogProgressBar dialogProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CHBApplication.getInstance().addActivity(this);

        dialogLoading = new DialogLoading(this, getString(R.string.loading), R.style.progress_loading_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogProgressBar = new DialogProgressBar(this, getString(R.string.loading), R.style.progress_loading_dialog);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a showing loading dialog before the activity leaves the application's list.
        dialogDismiss();
        CHBApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Analytics pause comes before super.onPause, the mirror of onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 获取网络请求器
     */
    public CHBNetworkModule getNetworkModule(){
        // Works only while the application object is a CHBApplication.
        return ((CHBApplication) getApplication()).getNetworkModule();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void dialogShow(){
        if (dialogLoading == null){
            dialogLoading = new DialogLoading(this, getString(R.string.loading), R.style.progress_loading_dialog);
        }
        dialogLoading.show();
    }

    public void dialogDismiss(){
        if (dialogLoading != null){
            dialogLoading.dismiss();
        }
    }

    public boolean dialogIsShow(){
        return dialogLoading.isShowing();
    }

    public void dialogProgressShow(){
        // The version test here matches dialogProgressDismiss and dialogProgressIsShow, so all
        // three act on the same dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (dialogProgressBar == null){
                dialogProgressBar = new DialogProgressBar(this, getString(R.string.loading), R.style.progress_loading_dialog);
            }
            dialogProgressBar.show();
        } else {
            if (dialogLoading == null){
                dialogLoading = new DialogLoading(this, getString(R.string.loading), R.style.progress_loading_dialog);
            }
            dialogLoading.show();
        }

    }

    public void dialogProgressDismiss(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (dialogProgressBar != null){
                dialogProgressBar.dismiss();
            }
        } else {
            if (dialogLoading != null){
                dialogLoading.dismiss();
            }
        }
    }

    public boolean dialogProgressIsShow(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? dialogProgressBar.isShowing() : dialogLoading.isShowing();
    }

    protected void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null){
            // Skipped when nothing is focused; HIDE_NOT_ALWAYS leaves an explicitly opened
            // keyboard up.
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * No-op callbacks for subclasses to override.
     */
    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {

    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the home item as handled; other items defer to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Follows finish() so the exit uses the right-push animations.
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the exit animation after the default back handling.
        overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
    }
}
