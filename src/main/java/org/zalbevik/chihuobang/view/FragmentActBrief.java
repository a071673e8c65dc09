/*
 * Shows the intro text of the ActInfo passed under the "act" argument. On Honeycomb and newer the
 * text is drawn in a ShimmerTextView with an app-theme reflection that sweeps left to right. Older
 * systems get a plain TextView, and without arguments no content view is set at all.
 */
package org.zalbevik.chihuobang.view;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.meldavel.ui_library.shimmerTextView.Shimmer;
import com.meldavel.ui_library.shimmerTextView.ShimmerTextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.client.ActInfo;

public class FragmentActBrief extends BaseFragment{
    private ActInfo act;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            act = (ActInfo) bundle.getSerializable("act");
            setContentView(R.layout.fragment_act_breif);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                ShimmerTextView txt_act_breif = (ShimmerTextView) findViewById(R.id.txt_act_breif);
                txt_act_breif.setText(act.intro);
                txt_act_breif.setReflectionColor(getResources().getColor(R.color.app_theme));
                // The sweep starts after 500 ms and each pass takes 1500 ms.
                Shimmer shimmer = new Shimmer().setStartDelay(500).setDuration(1500).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
                shimmer.start(txt_act_breif);
            }else{
                TextView txt_act_breif = (TextView) findViewById(R.id.txt_act_breif);
                txt_act_breif.setText(act.intro);
            }
        }
    }
}
