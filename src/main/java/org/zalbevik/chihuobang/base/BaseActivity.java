/*
 * Common base for the app's plain Activities. It registers and unregisters each instance with
 * CHBApplication across onCreate/onDestroy and reports resume and pause to MobclickAgent. On
 * resume it also resets the HXSDKHelper notifier. It gives subclasses shortcuts to the app-wide
 * TaskCenter and CHBClient, and it implements Receiver<CHBRsp> so tasks can report back. A loading
 * dialog created in onCreate is shown and hidden by subclasses and fragments through
 * dialogShow/dialogDismiss, and dismissed in onDestroy. onException maps HTTP error types to
 * toasts, while onResult and onNotify are left empty for subclasses.
 */
package org.zalbevik.chihuobang.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.umeng.analytics.MobclickAgent;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.Receiver;
import galvorix.magi.tasks.TaskCenter;
import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.client.CHBClient;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.widget.DialogLoading;

/**
 * 当前应用程序所有Activity父类
 */
public class BaseActivity extends Activity implements Receiver<CHBRsp> {
	/**
	 * Created in onCreate; dialogShow recreates it if it is still null.
	 */
	private DialogLoading dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CHBApplication.getInstance().addActivity(this);
		dialogLoading = new DialogLoading(this, getString(R.string.loading));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed before unregistering so a loading dialog left open is closed when the activity
		// goes away.
		dialogDismiss();
		CHBApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HXSDKHelper.getInstance().getNotifier().reset();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		// Analytics pause is reported before super.onPause, paired with the onResume call.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/** 拿到当前TaskCenter */
	public TaskCenter getCenter() {
		// The cast requires the application class to be CHBApplication.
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
	 */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (null != view) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** dialog显示 */
	public void dialogShow() {
		if (dialogLoading == null)
			dialogLoading = new DialogLoading(this, getString(R.string.loading));
		dialogLoading.show();
	}

	/** dialog消失 */
	public void dialogDismiss() {
		if (dialogLoading != null)
			dialogLoading.dismiss();
	}

	/** 返回 */
	public void back(View view) {
		this.finish();
	}

	/**
	 * Throwable的处理方法<br>
	 * 有特殊需求的子类可以重载
	 */
	@Override
	public void onException(TaskHandle task, Throwable excpt) {
		// Throwables that are not HttpProcessException produce no message.
		if (excpt instanceof HttpProcessException) {
			HttpProcessException exception = (HttpProcessException) excpt;
			int type = exception.getErrorType();
			// Type 2 shows the timeout message and -1 stays silent. Any type matching none of the
			// branches falls to the generic network error.
			if (type == 2) {
				toast(getString(R.string.request_timeout));
			} else if (type == CHBClient.BadRequest) {
				toast(getString(R.string.bad_request));
			} else if (type == CHBClient.BadResponse) {
				toast(getString(R.string.bad_response));
			} else if (type == CHBClient.RequestWithoutLogin) {
				toast(getString(R.string.login_expired));
			} else if (type == -1) {
				// 未知错误不提示
			} else {
				toast(getString(R.string.error_network));
			}
		}
	}

	/**
	 * CHBRsp结果回执处理方法<br>
	 * 需要子类重载
	 */
	@Override
	public void onResult(TaskHandle task, CHBRsp rsp) {
		
	}

	/**
	 * 通知回执处理方法<br>
	 * 默认不处理<br>
	 * 需要通知的子类重载
	 */
	@Override
	public void onNotify(TaskHandle task, Notification notify) {
		
	}

}
