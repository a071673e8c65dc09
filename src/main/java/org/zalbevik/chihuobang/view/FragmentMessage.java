/*
 * Shows the message screen and, on API 11 or newer, runs a repeating left-to-right shimmer over
 * its text in the theme colour.
 */
package org.zalbevik.chihuobang.view;

import android.os.Build;
import android.os.Bundle;

import com.meldavel.ui_library.shimmerTextView.Shimmer;
import com.meldavel.ui_library.shimmerTextView.ShimmerTextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;

public class FragmentMessage extends BaseFragment {

	private ShimmerTextView txt;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_message);
		// The shimmer animation is only started on API 11 or newer; older devices show the text
		// plainly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			txt = (ShimmerTextView) findViewById(R.id.txt);
			txt.setReflectionColor(getResources().getColor(R.color.app_theme));
			new Shimmer().setStartDelay(500).setDuration(1500)
					.setDirection(Shimmer.ANIMATION_DIRECTION_LTR).start(txt);

		}
	}
}
