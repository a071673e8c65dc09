/*
 * Shows a fixed list of two city names. Tapping one returns it to the caller under the extra
 * "city" with result code 1, then closes the screen.
 */
package org.zalbevik.chihuobang.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class ActivityChatSelectCity extends Activity implements AdapterView.OnItemClickListener {
	
	private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_select_city);
        
		ListView list = (ListView) findViewById(R.id.list_city);
		adapter = new CityAdapter(getApplicationContext());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Result code 1 is used rather than `RESULT_OK`, because `NewGroupActivity` tells the
		// pickers apart by result code.
		setResult(1, new Intent().putExtra("city", adapter.getItem(position)));
		finish();
	}
	
	public void back(View view) {
		finish();
	}
	
	private static class CityAdapter extends ListAdapter<String> {

		private Context context;

		public CityAdapter(Context context) {
			this.context = context;
			
			// List order is display order: position 0 is the first added name.
			addData("苏州");
			addData("洛阳");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt;
			// A recycled view already carries padding, colour and size, so styling is applied only
			// when a new `TextView` is created.
			if (convertView == null) {
				txt = new TextView(context);
				Resources res = context.getResources();
				int padding = res.getDimensionPixelSize(R.dimen.content_horizontal_margin);
				txt.setPadding(padding, padding, padding, padding);
				txt.setTextColor(res.getColor(R.color.text_gray));
				// The size is given in pixels because `getDimensionPixelSize` has already
				// converted the dimension.
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.item_content_size));
			} else {
				txt = (TextView) convertView;
			}
			txt.setText(getItem(position));
			return txt;
		}

	}

}
