package br.org.elmetec.b2xmobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import br.org.elmetec.b2xmobile.R;

/**
 * Button whose typeface is the asset font named by fontAssetButtonName, or else by
 * fontAssetName. An unknown or missing name keeps the default typeface.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context, attrs);
	}

	private void applyFont(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
		String fontName = attributes.getString(R.styleable.CustomButton_fontAssetButtonName);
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
