/*
 * Collects the dish price and splits it between restaurant and cook, always with a fixed 5 percent
 * service fee, showing each share to two decimals. The two spinners mirror each other: picking
 * position p in one selects cut.length - 1 - p in the other, and the other share is taken as 100
 * minus the picked share minus 5. The price watcher limits input to two decimals and tidies a
 * leading "." or a leading zero. On completion it passes the price text, the three share texts and
 * the discount flag to ActivityUploadDish and calls completeUploadDish.
 */
package org.zalbevik.chihuobang.view;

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

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;

public class FragmentUploadDishThree extends BaseFragment implements View.OnClickListener {
    /**
     * 0 or 1, set by the radio group; it stays 0 until a radio is checked.
     */
    private int discount;
    private Spinner spinner_restaurant_cut, spinner_cook_cut;
    private RadioGroup noticeGroup;
    private EditText et_dish_price_data;
    private TextView txt_restaurant_cut_price, txt_restaurant_cook_price, txt_restaurant_service_price;
    private DecimalFormat df;//保留两位小数
    /**
     * Stays 0 until a valid price is typed, and is 0 again when the field is emptied. onClick uses
     * 0 to mean no price.
     */
    private double price_total;
    /**
     * Restaurant share in percent; the cook share and the 5 percent fee make up the rest of 100.
     */
    private double cut_restaurant;
    private double cut_cook;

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
        df = new DecimalFormat("0.00");
        txt_restaurant_cut_price = (TextView) findViewById(R.id.txt_restaurant_cut_price);
        txt_restaurant_cook_price = (TextView) findViewById(R.id.txt_restaurant_cook_price);
        txt_restaurant_service_price = (TextView) findViewById(R.id.txt_restaurant_service_price);
        findViewById(R.id.btn_complete).setOnClickListener(this);
    }

    private void initEditText() {
        et_dish_price_data = (EditText) findViewById(R.id.et_dish_price_data);
        et_dish_price_data.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Cuts digits past two decimals: "12.345" becomes "12.34". setText runs this
                    // watcher again on the shortened text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        et_dish_price_data.setText(s);
                        et_dish_price_data.setSelection(s.length());
                    }
                }
                // 只输入"."时，在前面补"0";
                if (s.toString().trim().substring(0).equals(".")) {
                    // Turns a lone "." into "0." and puts the cursor after it.
                    s = "0" + s;
                    et_dish_price_data.setText(s);
                    et_dish_price_data.setSelection(2);
                }

                // 以"0"开头且第二位不是"."，则变成"0";
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    // Turns "05" into "0", so no number keeps a leading zero; "0.5" passes.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_dish_price_data.setText(s.subSequence(0, 1));
                        et_dish_price_data.setSelection(1);
                        return;
                    }
                }
                // "." 数字以"."开头;数字以"."结尾，则不变化;
                if (!s.toString().startsWith(".") && !s.toString().endsWith(".")) {
                    if (!s.toString().isEmpty()) {
                        // Parses the field itself, which may have been rewritten above. For a
                        // price of 80 with shares 60 and 35, the texts read 48.00, 28.00 and 4.00.
                        price_total = Double.valueOf(et_dish_price_data.getText().toString());
                        txt_restaurant_cut_price.setText(df.format(price_total * cut_restaurant / 100));
                        txt_restaurant_cook_price.setText(df.format(price_total * cut_cook / 100));
                        txt_restaurant_service_price.setText(df.format(price_total * 5 / 100));
                    } else {
                        // An emptied field is no price again.
                        price_total = 0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Percent values loaded from R.array.cut; position p in one spinner mirrors cut.length - 1 - p
     * in the other.
     */
    private String[] cut;

    private void initSpinner() {
        cut = getResources().getStringArray(R.array.cut);
        // Starting shares taken from the two ends of the array, as the mirrored spinners start.
        cut_restaurant = Double.valueOf(cut[0]);
        cut_cook = Double.valueOf(cut[cut.length - 1]);
        spinner_restaurant_cut = (Spinner) findViewById(R.id.spinner_restaurant_cut);
        spinner_restaurant_cut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // spinner_cook_cut is assigned further down; this callback needs it to be set by
                // the time it runs. Selecting the mirror fires the other listener, which sets this
                // spinner back to the position it already has.
                spinner_cook_cut.setSelection(cut.length - 1 - position);
                // price_total is the last price the field's watcher parsed; the field may be
                // empty here, as when the spinners first select on layout.
                cut_restaurant = Double.valueOf(cut[position]);
                // The cook share is derived, not read from cut: a restaurant share of 60 gives 100
                // - 60 - 5 = 35.
                cut_cook = 100 - cut_restaurant - 5;
                txt_restaurant_cut_price.setText(df.format(price_total * cut_restaurant / 100));
                txt_restaurant_cook_price.setText(df.format(price_total * cut_cook / 100));
                txt_restaurant_service_price.setText(df.format(price_total * 5 / 100));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinner_cook_cut = (Spinner) findViewById(R.id.spinner_cook_cut);
        spinner_cook_cut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_restaurant_cut.setSelection(cut.length - 1 - position);
                cut_cook = Double.valueOf(cut[position]);
                // Mirrors the restaurant listener: a cook share of 35 gives a restaurant share of
                // 60.
                cut_restaurant = 100 - cut_cook - 5;
                txt_restaurant_cut_price.setText(df.format(price_total * cut_restaurant / 100));
                txt_restaurant_cook_price.setText(df.format(price_total * cut_cook / 100));
                txt_restaurant_service_price.setText(df.format(price_total * 5 / 100));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void initRadioGroup() {
        noticeGroup = (RadioGroup) findViewById(R.id.group_cut_notice);
        noticeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

    @Override
    public void onClick(View v) {
        // A price of 0, whether never typed or cleared, blocks completion; otherwise the raw field
        // text is passed on, not price_total.
        if (price_total == 0) {
            ((ActivityUploadDish) getActivity()).toast(getString(R.string.key_price));
        } else {
            ((ActivityUploadDish) getActivity()).setDish_price(et_dish_price_data.getText().toString());
            ((ActivityUploadDish) getActivity()).setRestaurant_cut(txt_restaurant_cut_price.getText().toString());
            ((ActivityUploadDish) getActivity()).setCook_cut(txt_restaurant_cook_price.getText().toString());
            ((ActivityUploadDish) getActivity()).setService_cut(txt_restaurant_service_price.getText().toString());
            ((ActivityUploadDish) getActivity()).setDiscount(discount);
            ((ActivityUploadDish) getActivity()).completeUploadDish();
        }
    }
}
