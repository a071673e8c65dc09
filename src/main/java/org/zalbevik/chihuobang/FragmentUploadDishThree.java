/*
 * Takes the dish price and splits it among restaurant, cook and a fixed 5 percent service share,
 * then hands the values to ActivityUploadDish and calls completeUploadDish. A text watcher limits
 * the price to two decimals and recomputes the three amounts. Two mirrored spinners pick the
 * percentages, and each derives the other share as 95 minus its own. The watcher, the spinners and
 * the click handler share price_total, cut_restaurant and cut_cook.
 */
package org.zalbevik.chihuobang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.zalbevik.chihuobang.base.BaseFragment;

public class FragmentUploadDishThree extends BaseFragment implements View.OnClickListener {
	private TextView txt_restaurant_cut_price, txt_restaurant_cook_price, txt_restaurant_service_price;
	private Spinner spinner_restaurant_cut, spinner_cook_cut;
	private DecimalFormat df;
	private EditText et_dish_price_data;
	private RadioGroup noticeGroup;

	/**
	 * These are the price last parsed from the field and the cook and restaurant percentages; all
	 * three feed every amount shown.
	 */
	private double price_total, cut_cook, cut_restaurant;
	private String[] cut;
	/**
	 * Holds 0 or 1 from the radio group, and stays 0 if neither listed button is checked.
	 */
	private int discount;//优惠
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_upload_dish_three);
		
		findViewById(R.id.btn_complete).setOnClickListener(this);
		
		initTextViewAndButton();
		initEditText();
		initSpinner();
		initRadioGroup();
	}

	private void initTextViewAndButton() {
		// Formats amounts with two fixed decimals, so an amount of 12.5 shows as 12.50.
		df = new DecimalFormat("0.00");
		txt_restaurant_cut_price = (TextView)findViewById(R.id.txt_restaurant_cut_price);
		txt_restaurant_cook_price = (TextView)findViewById(R.id.txt_restaurant_cook_price);
		txt_restaurant_service_price = (TextView)findViewById(R.id.txt_restaurant_service_price);
		findViewById(R.id.btn_complete).setOnClickListener(this);
	}

	private void initEditText() {
		et_dish_price_data = (EditText) findViewById(R.id.et_dish_price_data);
		et_dish_price_data.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.toString().contains(".")){
	    			// Example: "12.345" has the dot at index 2 and a length of 6, so three digits
	    			// follow and it is cut to "12.34". The setText call fires this watcher again
	    			// with the shortened text.
	    			if(s.length()-1-s.toString().indexOf(".")>2){//小数点后不能超过2位
	    				s = s.toString().subSequence(0, s.toString().indexOf(".")+3);
	    				et_dish_price_data.setText(s);
		    			et_dish_price_data.setSelection(s.length());
	    			}
	    		}
	    		// Example: a lone "." becomes "0." and the cursor is placed after the dot.
	    		if(s.toString().trim().substring(0).equals(".")){//只输入了"."，则前面补0
	    			s = "0"+s;
	    			et_dish_price_data.setText(s);
	    			et_dish_price_data.setSelection(2);
	    		}
	            // Example: "05" is reset to "0", while "0.5" passes because its second character
	            // is a dot.
	            if(s.toString().startsWith("0")&&s.toString().trim().length()>1
	            		&&!s.toString().substring(1, 2).equals(".")){//"0"后直接为数字，则只保留"0"
	            	et_dish_price_data.setText(s.subSequence(0, 1));
		    		et_dish_price_data.setSelection(1);
	    		}
                else if(!s.toString().startsWith(".") && !s.toString().endsWith(".") && !s.toString().isEmpty()) {
            		// The value is read from the field rather than from s, and only text without a
            		// leading or trailing dot is parsed.
            		price_total = Double.valueOf(et_dish_price_data.getText().toString());
            		txt_restaurant_cut_price.setText(df.format(price_total * cut_restaurant / 100));
            		txt_restaurant_cook_price.setText(df.format(price_total * cut_cook / 100));
            		// Example: a price of 100 with a restaurant share of 30 and a cook share of 65
            		// shows 30.00, 65.00 and 5.00.
            		txt_restaurant_service_price.setText(df.format(price_total * 5.0 / 100));
                }
                else if(s.toString().isEmpty()) {
            		price_total = 0;
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}});
	}

	private void initSpinner() {
		cut = getResources().getStringArray(R.array.cut);
    	// Before any spinner selection, the starting shares are the first and last array entries,
    	// matching the mirrored positions 0 and length-1.
    	cut_restaurant = Double.valueOf(cut[0]);
		cut_cook = Double.valueOf(cut[cut.length-1]);
    	spinner_restaurant_cut = (Spinner) findViewById(R.id.spinner_restaurant_cut);
    	spinner_restaurant_cut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moves the cook spinner to the mirror position; mirroring that back gives this
                // same position, so the two listeners settle.
                spinner_cook_cut.setSelection(cut.length -1 - position);
                // price_total is the last price the field's watcher parsed; the field may be
                // empty here, as when the spinners first select on layout.
        		cut_restaurant = Double.valueOf(cut[position]);
        		// The cook gets what remains after the restaurant share and the 5 percent service
        		// share; for example, 30 leaves 65.
        		cut_cook = 100 - cut_restaurant - 5.0;
        		txt_restaurant_cut_price.setText(df.format(price_total * cut_restaurant / 100));
        		txt_restaurant_cook_price.setText(df.format(price_total * cut_cook / 100));
        		txt_restaurant_service_price.setText(df.format(price_total * 5.0 / 100));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
    	});
    	spinner_cook_cut = (Spinner) findViewById(R.id.spinner_cook_cut);
    	spinner_cook_cut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_restaurant_cut.setSelection(cut.length -1 - position);
        		// The same rule applies from the cook side: the restaurant share is 95 minus the
        		// cook share.
        		cut_cook = Double.valueOf(cut[position]);
        		cut_restaurant = 100 - cut_cook - 5.0;
        		txt_restaurant_cut_price.setText(df.format(price_total * cut_restaurant / 100));
        		txt_restaurant_cook_price.setText(df.format(price_total * cut_cook / 100));
        		txt_restaurant_service_price.setText(df.format(price_total * 5.0 / 100));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
    	});
	}

	private void initRadioGroup() {
		noticeGroup = (RadioGroup) findViewById(R.id.group_cut_notice);
        noticeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Other buttons in the group leave discount unchanged.
				switch (checkedId) {
					case R.id.radio_cut_notice3:
						discount = 0;
						break;
					case R.id.radio_cut_notice4:
						discount = 1;
						break;
				}

			}
        });
	}

	/**
	 * Sends the price text and the three displayed amounts as strings rather than doubles, then
	 * asks the activity to finish the upload.
	 */
	@Override
	public void onClick(View v) {
		// price_total is 0 until a parseable price has been typed, and again once the field is
		// cleared, which blocks submission.
		if(price_total == 0){//价格不能为0
			((ActivityUploadDish) getActivity()).toast(getString(R.string.key_price));
		}else{
			((ActivityUploadDish) getActivity()).setDish_price(et_dish_price_data.getText().toString());
			((ActivityUploadDish) getActivity()).setRestaurant_cut(txt_restaurant_cut_price.getText().toString());
			((ActivityUploadDish) getActivity()).setCook_cut(txt_restaurant_cook_price.getText().toString());
			((ActivityUploadDish) getActivity()).setService_cut(txt_restaurant_service_price.getText().toString());
			((ActivityUploadDish) getActivity()).setDiscount(discount);
			((ActivityUploadDish) getActivity()).completeUploadDish();
		}
	}
}
