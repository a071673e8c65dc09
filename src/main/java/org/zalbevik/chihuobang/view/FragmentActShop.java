/*
 * Shows the shop id of the ActInfo passed under the "act" argument, after a fixed label. Without
 * arguments no content view is set.
 */
package org.zalbevik.chihuobang.view;

import android.os.Bundle;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.client.ActInfo;

public class FragmentActShop extends BaseFragment{
    private ActInfo act;
    private TextView txt_act_shop;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Assumes a non-null ActInfo is stored under "act"; otherwise reading shop_id fails.
            act = (ActInfo) bundle.getSerializable("act");
            setContentView(R.layout.fragment_act_shop);
            txt_act_shop = (TextView) findViewById(R.id.txt_act_shop);
            txt_act_shop.setText("商家ID:\t"+act.shop_id);
        }
    }
}
