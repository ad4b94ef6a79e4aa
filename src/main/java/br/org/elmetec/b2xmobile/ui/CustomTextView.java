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
		applyFont(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context, attrs);
	}

	private void applyFont(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		String fontName = attributes.getString(R.styleable.CustomTextView_fontAssetTextViewName);
		attributes.recycle();

		Typeface font = fontName != null ? UiUtils.getAvailableTypefaces(context).get(fontName) : null;
		if (font == null) {
			font = UiUtils.getApplicationFont(context, attrs);
		}

		if (font != null) {
			setTypeface(font);
		}
	}
}
