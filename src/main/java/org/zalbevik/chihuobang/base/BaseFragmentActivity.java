/*
 * Common base for FragmentActivity subclasses. It registers each instance with CHBApplication in
 * onCreate, removes it in onDestroy, and reports resume and pause to MobclickAgent. It offers the
 * same TaskCenter, CHBClient, toast and keyboard helpers as BaseActivity. It has no loading dialog
 * and does not implement Receiver, and its onException takes only the Throwable.
 */
package org.zalbevik.chihuobang.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskCenter;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.client.CHBClient;

/**
 * 当前应用程序FragmentActivity父类
 */
public class BaseFragmentActivity extends FragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CHBApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CHBApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/** 拿到当前TaskCenter */
	protected TaskCenter getCenter() {
		// Protected here, whereas BaseActivity exposes getCenter publicly.
		return ((CHBApplication) (getApplication())).getTaskCenter();
	}
	
	/** 拿到CHBClient */
	public CHBClient getClient() {
		return ((CHBApplication) (getApplication())).getCHBClient();
	}

	/** 吐出信息 */
	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/** 
	 * 隐藏软键盘工具类
	 *  */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (null != view) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Throwable的处理方法<br>
	 * 有特殊需求的子类可以重载
	 */
	public void onException(Throwable excpt) {
		// Same mapping as BaseActivity but with no RequestWithoutLogin branch, so that type
		// reaches the generic network error unless it equals one of the other checked values.
		if (excpt instanceof HttpProcessException) {
			HttpProcessException exception = (HttpProcessException) excpt;
			int type = exception.getErrorType();
			if (type == 2) {
				toast(getString(R.string.request_timeout));
			} else if (type == CHBClient.BadRequest) {
				toast(getString(R.string.bad_request));
			} else if (type == CHBClient.BadResponse) {
				toast(getString(R.string.bad_response));
			} else if (type == -1) {
				// 未知错误不提示
			} else {
				toast(getString(R.string.error_network));
			}
		}
	}

}
