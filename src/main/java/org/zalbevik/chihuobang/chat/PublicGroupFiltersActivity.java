/*
 * Shows a paged list of public groups that the user can filter by city and by type through a
 * two-column drop-down menu. Each menu selection, and the first call in onCreate, goes through
 * onRefresh, which resets page to 1 and requests the first row entries with the current filters. A
 * pull-up calls onLoad, which requests whatever page onResult last advanced to. onResult and
 * onException both read page to choose between finishing a pull-refresh or a load-more, and
 * between replacing the rows or appending to them. Tapping a row opens the group's detail screen.
 */
package org.zalbevik.chihuobang.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldavel.ui_library.classicPullToRefresh.PullRefreshListMaster;
import com.meldavel.ui_library.classicPullToRefresh.PullToRefreshLayout;
import com.meldavel.ui_library.classicPullToRefresh.PullableListView;
import com.meldavel.ui_library.dropdown.DropDownMenu;
import com.meldavel.ui_library.dropdown.OnMenuSelectedListener;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.utils.IDData;

import java.util.ArrayList;
import java.util.List;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActivity;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.GroupListItem;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class PublicGroupFiltersActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener, AdapterView.OnItemClickListener {
	
    private PullableListView pull;
    private PullToRefreshLayout pullLayout;
    private PullRefreshListMaster pullList;
    private ProgressBar pb;
    private DropDownMenu mMenu;
    private Button searchBtn;
    /**
     * Parallel to imageString: when a row's head_img equals imageString[i], the drawable
     * imageId[i] is shown, so both arrays must keep the same order and length.
     */
    private static int[] imageId = new int[] {
        R.drawable.image_one, R.drawable.image_two, R.drawable.image_three, R.drawable.image_four,
        R.drawable.image_five, R.drawable.image_six, R.drawable.image_seven, R.drawable.image_eight,
        R.drawable.image_nine, R.drawable.image_ten, R.drawable.image_eleven,R.drawable.image_twelve
  };
    private static String[] imageString = new String[] {
        "image_one", "image_two", "image_three", "image_four",
        "image_five", "image_six", "image_seven", "image_eight",
        "image_nine", "image_ten", "image_eleven", "image_twelve"
  };
    
    /**
     * Menu labels, matched by index to cityReq and tagReq; the selected row index picks the
     * request value.
     */
    private final static String cityItems[] = { "全部城市", "苏州群", "洛阳群"};
    private final static String tagItems[] = { "全部类型", "商家群", "大勺群"};
    /**
     * Indexed by city_index; row 0 of the city menu sends null as the city argument.
     */
    private static final String[] cityReq = { null, "苏州", "洛阳" };
    
    /**
     * Indexed by tag_index; row 0 of the type menu sends -1.
     */
    private static final int[] tagReq = { -1, 0, 1};
    /**
     * Page size sent with every request and used in onResult to decide whether more pages remain.
     */
    private static int row = 10;
    /**
     * The 1-based page the next request asks for. It is bumped only after a successful result that
     * reports more entries, so while a request is pending it still names the page being fetched.
     */
    private int page = 1;
    /**
     * Both indexes start at 0, so the first request uses cityReq[0] and tagReq[0].
     */
    private int city_index;
    private int tag_index;

    /**
     * The pending request, cleared in onResult and cancelled by onRefresh and onDestroy.
     */
    private TaskHandle groupsFilterTask;
    private GroupsAdapter listAdapter;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_public_groups_filter);
        
        searchBtn = (Button) findViewById(R.id.btn_search);
        pb=(ProgressBar) findViewById(R.id.progressBar);
        mMenu = (DropDownMenu) findViewById(R.id.menu);
        // Two columns, city and type, matching the two arrays added to items below.
        mMenu.setMenuCount(2);
        mMenu.setShowCount(3);
        mMenu.setShowCheck(true);
        mMenu.setMenuTitleTextSize(15);
        mMenu.setMenuTitleTextColor(0xFF000000);
        mMenu.setMenuListTextSize(15);
        mMenu.setMenuListTextColor(0xFF000000);
        mMenu.setCheckIcon(R.drawable.ico_make);
        mMenu.setUpArrow(R.drawable.arrow_up);
        mMenu.setDownArrow(R.drawable.arrow_down);
        List<String[]> items = new ArrayList<String[]>();
        items.add(cityItems);
        items.add(tagItems);
        mMenu.setMenuItems(items);
        mMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View listview, int RowIndex, int ColumnIndex) {
                Log.i("PublicGroupsFiltersActivity", "select " + ColumnIndex + " column and " + RowIndex + " row");
                // Column 0 is the city menu and column 1 the type menu; the chosen row becomes the
                // index into cityReq or tagReq.
                if(ColumnIndex == 0){
                   city_index = RowIndex;
                }else if(ColumnIndex == 1){
                   tag_index = RowIndex;
                }
                // By the time a user can select, onCreate has registered this activity as the
                // refresh listener, so this runs onRefresh with the new filter.
                pullLayout.getOnRefreshListener().onRefresh(pullLayout);
            }
        });
      
        pullList = (PullRefreshListMaster) findViewById(R.id.layout_pull_list);
        pull = pullList.getListView();
        pullLayout = pullList.getPullToRefreshLayout();

        listAdapter = new GroupsAdapter(LayoutInflater.from(this));
        pull.setAdapter(listAdapter);

        pullLayout.setOnRefreshListener(this);
        pull.setOnLoadListener(this);
        pull.setOnItemClickListener(this);
        // Loads the first page as soon as the screen is built, through the same path as a manual
        // pull.
        pullLayout.getOnRefreshListener().onRefresh(pullLayout);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    	searchBtn.setVisibility(View.INVISIBLE);
    	pb.setVisibility(View.VISIBLE);
        pullList.hideMessage();
        // A refresh always restarts paging; onResult uses page == 1 to tell a refresh from a
        // load-more. A request still pending is for the old filter or page, so it is stopped.
        page = 1;
        if (groupsFilterTask != null)
            groupsFilterTask.cancel();
        groupsFilterTask = getClient().arrangeGetGroup(cityReq[city_index], tagReq[tag_index], null, page, row);
        groupsFilterTask.setReceiver(this);
        groupsFilterTask.pullTrigger();
    }
    
    @Override
    public void onLoad(PullableListView pullableListView) {
        // Uses the same filters as the refresh but the page onResult advanced to.
        groupsFilterTask = getClient().arrangeGetGroup(cityReq[city_index], tagReq[tag_index], null, page, row);
        groupsFilterTask.setReceiver(this);
        groupsFilterTask.pullTrigger();
    }

    @Override
    public void onResult(TaskHandle task, CHBRsp result) {
        groupsFilterTask = null;
        pb.setVisibility(View.INVISIBLE);
        // Tells which gesture is waiting to be finished: page 1 means a pull-refresh, anything
        // higher a load-more.
        if (page == 1) {
            pullLayout.refreshFinish(0);
        } else {
            pull.finishLoading();
        }
        
        if (result.code() == 0) {
        	
        	searchBtn.setVisibility(View.VISIBLE);
        	
            IDData data = null;
            try {
                // A parse failure is handed to onException, which does the error handling for the
                // current page.
                data = result.ParseGroups();
            } catch (HttpProcessException e) {
                onException(task, e);
                return;
            }
            
            // A refresh replaces the rows; later pages are appended.
            if (page == 1)
                listAdapter.clear();
            
            listAdapter.addData(data.tryToGet(List.class));

            listAdapter.notifyDataSetChanged();
         
            if (listAdapter.getCount() == 0) {
                pullList.setMessage(R.string.no_more_groups);
                pull.enableAutoLoad(false);
            }
            else if (data.code <= page * row && data.code >= 0) {
                pull.enableAutoLoad(false);
            }
            else {
                page++;
                pull.enableAutoLoad(true);
            }
            
        } else {
            // A failed first page empties the list and shows the server text in place of rows; a
            // failed later page keeps the rows already shown and only toasts.
            if (page == 1) {
                listAdapter.clear();
                listAdapter.notifyDataSetChanged();
                pullList.setMessage(result.str());
            }
            else {
                toast(result.str());
            }
        }
    }

    @Override
    public void onException(TaskHandle task, Throwable e) {
        pb.setVisibility(View.INVISIBLE);
        // Mirrors onResult: a failed refresh clears the list, asks for a retry and ends the
        // refresh with 1 instead of the 0 used on success; a failed load-more only ends the
        // loading state.
        if (page == 1) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
            pullList.setMessage(R.string.pull_retry);
            pullLayout.refreshFinish(1);
            pull.enableAutoLoad(false);
        } else {
            pull.finishLoading();
        }
        // The base class handling runs after the list state has been reset.
        super.onException(task, e);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the GroupListItem for the tapped row to the detail screen under the key
        // "groupinfo".
        startActivity(new Intent(this, GroupSimpleDetailActivity.class)
            .putExtra("groupinfo", listAdapter.getItem(position))
        );
    }

    public void search(View view){
    	startActivity(new Intent(this, PublicGroupsSeachActivity.class));
    }
    
    @Override
    protected void onDestroy() {
        if (groupsFilterTask != null)
            groupsFilterTask.cancel();
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        finish();
    }
    
    /**
     * Static, so it holds only the inflater and not the activity.
     */
    private static class GroupsAdapter extends ListAdapter<GroupListItem> {
        
    	private LayoutInflater inflater;
        
        public GroupsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
        	
        	ViewHolder holder;
	        // A recycled row already carries its ViewHolder as tag, so the view lookups run once
	        // per inflated row.
	        if (view == null) {
	            view = inflater.inflate(R.layout.row_group, viewGroup, false);
	            holder = new ViewHolder();
		        view.setTag(holder);
		        holder.groupImage = (ImageView) view.findViewById(R.id.avatar);
		        holder.groupName = (TextView) view.findViewById(R.id.name);
	        } else {
	        	holder = (ViewHolder) view.getTag();
	        }
            final GroupListItem item = getItem(position);
            holder.groupName.setText(item.groupname);
            // Scans all twelve names for the one equal to head_img and sets the matching drawable.
            for(int i = 0; i < imageId.length; i++){
        	  if(item.head_img.equals(imageString[i])){
        		  Log.e("head_img", item.head_img);
        		  holder.groupImage.setImageResource(imageId[i]);
        	  }
            }
	        return view;
        }
    }
    
    /**
     * Caches the two child views of a row_group layout; stored as the row's tag.
     */
    public static class ViewHolder {
        ImageView groupImage;
        TextView groupName;
    }
}
