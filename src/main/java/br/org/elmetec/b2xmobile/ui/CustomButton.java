package br.org.elmetec.b2xmobile.ui;

import android.content.Context;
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
		CustomTextView.applyFont(this, attrs, R.styleable.CustomButton);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CustomTextView.applyFont(this, attrs, R.styleable.CustomButton);
	}
}
