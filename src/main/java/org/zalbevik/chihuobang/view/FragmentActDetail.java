package org.zalbevik.chihuobang.view;

import android.os.Bundle;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.client.ActInfo;

/**
 * Shows the programme, fee, places, end and contact of the ActInfo passed under the "act"
 * argument. Without arguments, no content view is set.
 */
public class FragmentActDetail extends BaseFragment{
    private ActInfo act;
    private TextView txt_act_detail;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            act = (ActInfo) bundle.getSerializable("act");
            setContentView(R.layout.fragment_act_detail);
            txt_act_detail = (TextView) findViewById(R.id.txt_act_detail);
            txt_act_detail.setText("活动流程:\t" + act.flow + "\n活动费用:\t" + act.price + "元\n人数上限:\t" + act.max_num
                    + "人\n结束时间:\t" + act.end_time + "\n联系人:\t" + act.contact + "\t" + act.phone);
        }
    }
}
