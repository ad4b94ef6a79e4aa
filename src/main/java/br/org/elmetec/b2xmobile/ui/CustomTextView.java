package br.org.elmetec.b2xmobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;

/**
 * TextView whose typeface is the asset font named by fontAssetTextViewName, or else by
 * fontAssetName. An unknown or missing name keeps the default typeface.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this, attrs, R.styleable.CustomTextView);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(this, attrs, R.styleable.CustomTextView);
	}

	/**
	 * Sets the typeface named by the view's own font attribute (the first of the styleable), or
	 * else by fontAssetName.
	 */
	static void applyFont(TextView view, AttributeSet attrs, int[] styleable) {
		if (view.isInEditMode()) {
			return;
		}
		Context context = view.getContext();
		TypedArray attributes = context.obtainStyledAttributes(attrs, styleable);
		String fontName = attributes.getString(0);
		attributes.recycle();

		Typeface font = fontName != null ? UiUtils.getAvailableTypefaces(context).get(fontName) : null;
		if (font == null) {
			font = UiUtils.getApplicationFont(context, attrs);
		}
		if (font != null) {
			view.setTypeface(font);
		}
	}
}
