/*
 * Shows a group's name, owner and description, and lets the user join it or open its chat. The
 * group comes from a serialized "groupinfo" extra or, without one, from
 * `PublicGroupsSeachActivity.searchedGroup`. For the extra, the `EMGroup` is fetched on a worker
 * thread and the fields are filled from the extra. A searched group is shown directly. Tapping the
 * button joins the group on a worker thread when the current user is not a member, then opens the
 * chat; a member goes straight to the chat. Worker results reach the views only through
 * `runOnUiThread`.
 */
package org.zalbevik.chihuobang.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActivity;
import org.zalbevik.chihuobang.client.GroupListItem;

public class GroupSimpleDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Parallel to `imageString`: `imageString[i]` names the drawable at `imageId[i]`. Both hold 12
     * entries and must keep the same order and length, since `showCHBGroupDetail` indexes both
     * with one `i`.
     */
    private static int[] imageId = new int[]{R.drawable.image_one, R.drawable.image_two, R.drawable.image_three, R.drawable.image_four,
            R.drawable.image_five, R.drawable.image_six, R.drawable.image_seven, R.drawable.image_eight, R.drawable.image_nine,
            R.drawable.image_ten, R.drawable.image_eleven, R.drawable.image_twelve};
    private static String[] imageString = new String[]{"image_one", "image_two", "image_three", "image_four",
            "image_five", "image_six", "image_seven", "image_eight", "image_nine","image_ten","image_eleven","image_twelve"};

	private TextView tv_name;
	private TextView tv_admin;
	private ImageView img_avatar;
	private Button btn_add_group;
	/**
	 * Group id used for fetching, joining and the chat intent, taken from `hx_id` or from the
	 * searched group.
	 */
	private String groupid;
	/**
	 * Stays null until the searched group is taken or the server fetch succeeds. `onClick` ignores
	 * taps while it is null.
	 */
	private EMGroup group;
	private String groupname;
	private TextView tv_introduction;
	private ProgressBar progressBar;
	/**
	 * Null when the screen is opened from search.
	 */
	private GroupListItem groupinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_simle_details);
		tv_name = (TextView) findViewById(R.id.name);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
		img_avatar = (ImageView) findViewById(R.id.avatar);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		btn_add_group.setOnClickListener(this);
		tv_introduction = (TextView)findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar)findViewById(R.id.loading);
		groupinfo = (GroupListItem)getIntent().getSerializableExtra("groupinfo");
		if(groupinfo != null){
			groupname = groupinfo.groupname;
			groupid = groupinfo.hx_id;
		}else{
			group = PublicGroupsSeachActivity.searchedGroup;
			if(group == null){
				// With neither source, it returns before the name is set or any load starts.
				return;
			}
			groupname = group.getGroupName();
			groupid  = group.getGroupId();
		}
		tv_name.setText(groupname);
		
		
		// Non-null here only in the search case; otherwise the group must be fetched.
		if(group != null){
			 showGroupDetail();
		}else{
		    new Thread(new Runnable() {
	        public void run() {
	           try {
	               // A blocking network call, so it runs off the UI thread. `group` is assigned
	               // there and read later by `onClick`.
	               group = EMGroupManager.getInstance().getGroupFromServer(groupid);
	               runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Fills the views from `groupinfo`. The fetched group is used only for the
						// membership check.
						showCHBGroupDetail();
					}
	            	   
	               });
	           } catch (final EaseMobException e) {
	        	   e.printStackTrace();
	        	   final String failedText = getResources().getString(R.string.Failed_to_get_group_chat_information);
	               runOnUiThread(new Runnable() {
	                public void run() {
	                    // On failure the spinner is hidden, and the toast appends the library's
	                    // error message.
	                    progressBar.setVisibility(View.INVISIBLE);
	                    toast(failedText + e.getMessage());
	                }
	            });
	           }
	        }
	        }).start();

		}
	}
	private void showCHBGroupDetail(){
		 progressBar.setVisibility(View.INVISIBLE);
		 // Every entry is compared. For example, `head_img` "image_three" matches at `i = 2` and
		 // sets `R.drawable.image_three`. With no match, the avatar keeps its layout image.
		 for (int i = 0; i < imageId.length; i++) {
			if (groupinfo.head_img.equals(imageString[i])) {
				
				img_avatar.setImageResource(imageId[i]);
			} 
		}
		 tv_name.setText(groupinfo.groupname);
		 // The concatenation turns `owner` into a String, so the `CharSequence` overload of
		 // `setText` is used.
		 tv_admin.setText(groupinfo.owner+"");
		 tv_introduction.setText(groupinfo.desc);	
	}

	private void showGroupDetail() {
		 progressBar.setVisibility(View.INVISIBLE);
		 tv_name.setText(group.getGroupName());
		 tv_admin.setText(group.getOwner());
		 tv_introduction.setText(group.getDescription());		
	}

	@Override
	public void onClick(View v) {
		// 群组信息未加载成功时不处理
		if(group == null){
			return;
		}
		// Membership is decided by whether the current chat user's name is in the group's member
		// list.
		if(!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())){
		    addToGroup();
		}else{
			enterChat();
		}
	
	}
	public void addToGroup(){
	    final String sendingText = getResources().getString(R.string.Is_sending_a_request);
	    final String joinedText = getResources().getString(R.string.Join_the_group_chat);
	    final String joinFailedText = getResources().getString(R.string.Failed_to_join_the_group_chat);
	    final ProgressDialog pd = new ProgressDialog(this);
	    pd.setMessage(sendingText);
	    // The dialog cannot be dismissed by an outside touch; both outcomes dismiss it on the UI
	    // thread.
	    pd.setCanceledOnTouchOutside(false);
	    pd.show();
	    new Thread(new Runnable() {
	        public void run() {
	            try {
	            	EMGroupManager.getInstance().joinGroup(groupid);
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                        pd.dismiss();
	                        toast(joinedText);
	                        // After a successful join, the chat opens at once.
	                        enterChat();
	                    }
	                });
	            } catch (final EaseMobException e) {
	            	e.printStackTrace();
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                        pd.dismiss();
	                        toast(joinFailedText + e.getMessage());
	                    }
	                });
	            }
	        }
	    }).start();
	}
	public void enterChat(){
		Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("groupId", groupid);
        startActivity(intent);
        // Finishing removes this screen, so back from the chat skips it.
        finish();
	}
	/**
	 * 返回
	 * 
	 * @param view
	 */
	@Override
	public void back(View view) {
		finish();
	}

}
