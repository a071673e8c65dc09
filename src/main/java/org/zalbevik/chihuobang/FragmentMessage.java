/*
 * Shows the message screen. On Honeycomb or later, it tints the text's reflection with the theme
 * color and starts a shimmer after 500 ms, running 1500 ms.
 */
package org.zalbevik.chihuobang;

import android.os.Build;
import android.os.Bundle;

import com.meldavel.ui_library.shimmerTextView.Shimmer;
import com.meldavel.ui_library.shimmerTextView.ShimmerTextView;

import org.zalbevik.chihuobang.base.BaseFragment;

public class FragmentMessage extends BaseFragment {
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_message);
		// Older versions show the text without the shimmer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.txt);
			tv.setReflectionColor(getResources().getColor(R.color.app_theme));
			Shimmer shimmer = new Shimmer();
			shimmer.setStartDelay(500).setDuration(1500).setDirection(0).start(tv);
		}
	}
	
}
