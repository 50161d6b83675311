/*
 * A compound LinearLayout that inflates value_picker, shows a title and one entry at a time, and
 * lets up and down buttons move through a list. Two string arrays from XML attributes share one
 * index: the entry array gives the text shown, and the entryValue array gives what getValue
 * returns. The constructor reads the attributes, picks the starting index from the default value,
 * inflates the layout, wires both buttons to onClick and then calls updateText. Each index change
 * in onClick ends in updateText, which redraws the current entry.
 */
package com.brasaza.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaza.android.AndRoboiceLite.R;

/**
 * ValuePicker
 *
 * Lets the user step through a list of values with up and down buttons.
 */
public class ValuePicker extends LinearLayout implements View.OnClickListener {

    /*
     * INITIALIZE
     */

    // Debug
    private static final String TAG = ValuePicker.class.getSimpleName();

    // attributes related
    private Button mBtnUp, mBtnDown;
    private TextView mTextView;

    // attributes: entryValues and entries
    private String[] mArrayValue;
    /**
     * Entries shown to the user, read with the same index as mArrayValue, so the two arrays are
     * meant to line up item for item.
     */
    private String[] mArrayDisplayValue;
    /**
     * Position in both arrays. It starts at 0, and onClick keeps it between 0 and the last index
     * of mArrayValue.
     */
    private int mIndex = 0;
    

    /*
     * CONSTRUCTOR
     */
    public ValuePicker(Context context) {
        this(context, null);
    }

    public ValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes specified in XML
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ValuePicker);
        
        // initialize arrays
        int resourceId = a.getResourceId(R.styleable.ValuePicker_entry, 0);
        // Without an entry resource the picker still holds one blank item, so index 0 can be
        // displayed.
        if (resourceId != 0) {
            mArrayDisplayValue = context.getResources().getStringArray(resourceId);
        } else {
            mArrayDisplayValue = new String[] {""};
        }
        resourceId = a.getResourceId(R.styleable.ValuePicker_entryValue, 0);
        if (resourceId != 0) {
            mArrayValue = context.getResources().getStringArray(resourceId);
        } else {
            mArrayValue = new String[] {""};
        }

        // Null when the attribute is absent; then no entry matches in the search below and the
        // index stays 0.
        String defaultValue = a.getString(R.styleable.ValuePicker_defaultValue);

        // get the text and values
        String text = a.getString(R.styleable.ValuePicker_title);
        // Falls back to the value_picker_title dimension in pixels, which is why setTextSize below
        // uses COMPLEX_UNIT_PX.
        float textSize = a.getDimension(R.styleable.ValuePicker_titleSize, context.getResources().getDimension(R.dimen.value_picker_title));
        int textColor = a.getColor(R.styleable.ValuePicker_titleColor, Color.WHITE);
        
        // recycle;
        a.recycle();

        // determine index of default value
        int cnt = 0;
        // Linear search for the first entryValue equal to defaultValue. For example, values {a, b,
        // c} with default b give index 1, while an unknown default leaves index 0.
        for(String str: mArrayValue) {
        	if(str.equals(defaultValue)) {
        		mIndex = cnt;
        		break;
        	}
        	cnt++;
        }
        
        // get inflater (layout inflater)
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate value_picker.xml
        mInflater.inflate(R.layout.value_picker, this, true);
        
        // set the text
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // set listener to buttons
        mBtnUp = (Button) findViewById(R.id.btn_up);
        mBtnUp.setOnClickListener(this);

        mBtnDown = (Button) findViewById(R.id.btn_down);
        mBtnDown.setOnClickListener(this);

        // set default value
        mTextView = (TextView) findViewById(R.id.txt_value);
        // The value text size is fixed at 20 scaled pixels here rather than read from attributes.
        mTextView.setTextSize(20);
        mTextView.setTextColor(Color.DKGRAY);
        // Must run after mTextView is looked up, since updateText writes to it.
        updateText();
    }

    /*
     * OnClickListener
     */

    @Override
    public void onClick(View v) {
    	// Up moves toward the start and stops at index 0, and down moves toward the end and stops
    	// at the last value, so clicks past either end change nothing.
    	if(v == mBtnUp && mIndex > 0) {
    		mIndex--;
    		updateText();
    	}
    	if(v == mBtnDown && mIndex < mArrayValue.length - 1) {
    		mIndex++;
    		updateText();
    	}
	}
    
    /**
     * @return String the current user selected value
     */
    public String getValue() {
    	// Returns the stored value, not the displayed entry, at the current index.
    	return mArrayValue[mIndex];
    }

    /**
     * Update the TextView containing the item
     */
    private void updateText() {
    	// Shows the display entry at the same index as the value getValue returns.
    	mTextView.setText(mArrayDisplayValue[mIndex]);
    	invalidate();
    }
    
}
