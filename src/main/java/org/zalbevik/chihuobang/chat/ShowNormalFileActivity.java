/*
 * Downloads the file attached to a chat file message, received as the "msgbody" parcelable extra,
 * to the message's local path while showing progress. On success it opens the file and closes; on
 * error it deletes any file at the local path, toasts and closes. The download callbacks post
 * their work with runOnUiThread because they update views and the activity.
 */
package org.zalbevik.chihuobang.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.zalbevik.chihuobang.R;

public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	/**
	 * Kept as a field so the callbacks can open or delete the file at the local path.
	 */
	private File file;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);

        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        FileMessageBody fileMessageBody = (FileMessageBody)getIntent().getParcelableExtra("msgbody");
        
        file = new File(fileMessageBody.getLocalUrl());
        
        Map<String, String> maps = new HashMap<String, String>();
        // The share-secret header is sent only when the message carries a non-empty secret.
        if(!TextUtils.isEmpty(fileMessageBody.getSecret())){
        	maps.put("share-secret", fileMessageBody.getSecret());
        }
        
		// Fetches the remote URL into the same local path that file points to.
		EMChatManager.getInstance().downloadFile(fileMessageBody.getRemoteUrl(), fileMessageBody.getLocalUrl(), maps, new EMCallBack(){

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity finishes right after handing the file to be opened.
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						ShowNormalFileActivity.this.finish();
					}
				});

			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Removes the file at the local path so a failed download does not leave
						// it behind.
						if(file != null && file.exists() && file.isFile()){
							file.delete();
						}
						
						String str = getResources().getString(R.string.Failed_to_download_file);
						// The server message is appended to the local failure text.
						Toast.makeText(ShowNormalFileActivity.this, str+message, Toast.LENGTH_SHORT).show();
						ShowNormalFileActivity.this.finish();
					}
				});
			}
		});
    }

}
