/*
 * Shows a full-screen popup with one or two wheel pickers over the same item list, to pick a
 * single value or a from-to pair. The constructor stores the items and mode, initViews builds both
 * wheels and the buttons, and initValues then shows the second wheel and its "to" label only in
 * mode 2. Each wheel's listener records the position it stops on. Tapping OK puts those positions
 * into a map keyed 1 and 2 and passes it to the listener, and both buttons close the popup.
 */
package com.sellerio.shop.my.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.util.DisplayUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.itheima.wheelpicker.WheelPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WheelPopup extends PopupWindow implements View.OnClickListener {

	private Context context;
    private WheelPicker firstWheel;
    private WheelPicker secondWheel;
    private TextView toLabel;
    private TextView cancelButton;
    private TextView okButton;
    private TextView titleView;
    /**
     * Positions last reported by each wheel. They stay 0, matching the initial selection, until a
     * wheel is moved.
     */
    private int firstIndex;
    private int secondIndex;
    private String title;
    private List<String> items;
    private int mode;// 1-以一个wheelpicker展现，选择一个值；2-以两个wheelpicker展现，选择区间值
    private OnWheelSelectListener listener;
    /**
     * Created once in initValues and reused on every OK tap: key 1 holds firstIndex and key 2
     * holds secondIndex.
     */
    private Map selection;

    /**
     * Leaves items, views and mode unset; only the four-argument constructor builds the popup.
     */
    public WheelPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelPopup(Context context, List items, int mode, String title) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.title = title;
        // initViews must run before initValues, which writes to titleView, toLabel and
        // secondWheel.
        initViews();
        initValues();
    }

    private void initValues() {
        titleView.setText(title);
        selection = new HashMap();
        // Only mode 2 makes the second wheel and its label visible here; other modes leave them as
        // the layout sets them.
        if (2 == mode) {
            toLabel.setVisibility(View.VISIBLE);
            secondWheel.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        View view = ResourceUtil.inflateView(context, R.layout.popup_wheel);
        setContentView(view);

        firstWheel = (WheelPicker) view.findViewById(R.id.wheelPicker);
        secondWheel = (WheelPicker) view.findViewById(R.id.wheelPicker2);
        // Both wheels get the same list and start at position 0.
        firstWheel.setData(items);
        firstWheel.setSelectedItemPosition(0);
        firstWheel.setBackgroundColor(Color.parseColor("#F3F3F3"));
        firstWheel.setCurtain(true);
        firstWheel.setCyclic(false);
        firstWheel.setItemTextSize(DisplayUtils.spToPx(16.0F));
        secondWheel.setData(items);
        secondWheel.setSelectedItemPosition(0);
        secondWheel.setBackgroundColor(Color.parseColor("#F3F3F3"));
        secondWheel.setCurtain(true);
        secondWheel.setCyclic(false);
        secondWheel.setItemTextSize(DisplayUtils.spToPx(16.0F));
        firstWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Only the index is kept; callers map it back into their own items list.
                firstIndex = position;
            }
        });
        secondWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                secondIndex = position;
            }
        });

        toLabel = (TextView) view.findViewById(R.id.to);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setFocusable(true);
        setOutsideTouchable(true);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popshow_anim));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.tv_ok:
            	// Key 2 is put only in mode 2, so a single-wheel selection holds just key 1. For
            	// example, in mode 2 with the wheels on positions 3 and 7, the map becomes {1=3,
            	// 2=7}.
            	if (2 == mode)
            		selection.put(2, secondIndex);
            	selection.put(1, firstIndex);
            	// A listener must be set before OK is tapped, and it receives the same map
            	// instance each time.
            	listener.onSelected(selection);
                break;
            default:
                break;
        }
        // Reached for both buttons, so cancel closes the popup without calling the listener.
        dismiss();
    }
    
    public void setOnWheelSelectListener(OnWheelSelectListener selectListener) {
    	listener = selectListener;
    }

    /**
     * 滚轮选择完成回调
     */
    public interface OnWheelSelectListener {

        void onSelected(Map<Integer, Integer> selection);
    }
}
