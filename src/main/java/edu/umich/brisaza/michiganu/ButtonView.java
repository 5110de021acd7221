package edu.umich.brisaza.michiganu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisaza.R;

public class ButtonView extends LinearLayout {
	/**
	 * Only the attribute constructors set this; it is null otherwise.
	 */
	TypedArray mTypedArray;

    public ButtonView(Context context) {
        super(context);
        init(context);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TypedArray gives us our attributes
		mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);

		init(context);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);
		init(context);
    }

    public void init(Context context){
    	// inflate layout for this view and attach it
		// Attaching to this view lets the findViewById calls below find the inflated children.
		LayoutInflater.from(context).inflate(edu.umich.brisaza.R.layout.view_button, this, true);

		// views created in code have no styled attributes
		if (mTypedArray == null) {
			return;
		}

		TextView textView = findViewById(edu.umich.brisaza.R.id.view_button_tv_text);
		textView.setText(mTypedArray.getText(R.styleable.ButtonView_buttonLabel));

		ImageView imageView = findViewById(edu.umich.brisaza.R.id.view_button_iv_img);
		imageView.setImageDrawable(mTypedArray.getDrawable(R.styleable.ButtonView_buttonImage));

		// store the button info in the tag
		setTag(mTypedArray.getString(R.styleable.ButtonView_buttonPath));

		// The array must not be read after recycling.
		mTypedArray.recycle();
    }
}
