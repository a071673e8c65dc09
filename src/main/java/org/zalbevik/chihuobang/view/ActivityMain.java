package org.zalbevik.chihuobang.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;

/**
 * The main screen: the tabs Discover, shopping cart, messages and my account, under a toolbar that
 * holds the tab's title and the Discover filter. The int extra "selectPage" picks the tab (0
 * Discover, the default, 1 the cart), also when the screen is started again while it lives (it is
 * singleTask). Without a logged-in user it hands over to the login screen, which starts it again.
 */
public class ActivityMain extends BaseSlidingActionBarActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    private static final String ExtraSelectPage = "selectPage";
    private static final int[] TabIds = { R.id.tab_discover, R.id.tab_shopping_cart, R.id.tab_message, R.id.tab_my };
    private static final int PageMy = 3;

    private Fragment[] fragments;
    private RadioGroup groupTab;
    private TextView title;
    private View actionFilter;
    /**
     * The page shown; -1 until onCreate shows the first one.
     */
    private int selectPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getNetworkModule().getLoginUser() == null) {
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // the tab's title is centred in the toolbar instead
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        actionFilter = toolbar.findViewById(R.id.txt_filter);
        actionFilter.setOnClickListener(this);

        fragments = new Fragment[] { new FragmentDiscover(), new FragmentShoppingCart(), new FragmentMessage(),
                new FragmentMy() };
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            // A recreated activity gets back from its fragment manager the tabs it had added.
            Fragment added = fm.findFragmentByTag(String.valueOf(i));
            if (added != null) {
                fragments[i] = added;
            }
        }
        groupTab = (RadioGroup) findViewById(R.id.group_tab);
        groupTab.setOnCheckedChangeListener(this);
        showPage(getIntent().getIntExtra(ExtraSelectPage, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent.getIntExtra(ExtraSelectPage, 0));
    }

    /**
     * Shows the page's fragment, added the first time, and hides the others. The pages load their
     * data on becoming visible, so each page that has its view is then told whether it is the one
     * shown.
     */
    private void showPage(int page) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == page) {
                if (!fragments[i].isAdded()) {
                    // The page added in onCreate gets its view only after onCreate, so it keeps
                    // the default hint (visible) and loads on resuming; a page added later must
                    // not load on resuming too, as it loads when told below.
                    if (selectPage >= 0) {
                        fragments[i].setUserVisibleHint(false);
                    }
                    transaction.add(R.id.layout_container, fragments[i], String.valueOf(i));
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        fm.executePendingTransactions();
        selectPage = page;

        groupTab.check(TabIds[page]);
        title.setText(((RadioButton) groupTab.findViewById(TabIds[page])).getText());
        // Discover shows its dish page first; once visible it sets the filter by its own page.
        actionFilter.setVisibility(page == 0 ? View.VISIBLE : View.INVISIBLE);
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i].getView() != null) {
                fragments[i].setUserVisibleHint(i == page);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TabIds.length; i++) {
            if (TabIds[i] == checkedId && i != selectPage) {
                showPage(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        ((FragmentDiscover) fragments[0]).makeFilter();
    }

    /**
     * The filter action in the toolbar; FragmentDiscover shows it only on its dish page.
     */
    public View getActionFilter() {
        return actionFilter;
    }

    /**
     * The city whose dishes and news are listed, as ServiceLocation settled it.
     */
    public String getCityId() {
        return getSharedPreferences(ServiceLocation.SPNameLocation, Context.MODE_PRIVATE)
                .getString(ServiceLocation.ExtraCityId, getString(R.string.default_city_id));
    }

    /**
     * FragmentMy starts the camera, the gallery and the crop on this activity, so their results
     * arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragments[PageMy].onActivityResult(requestCode, resultCode, data);
    }
}
