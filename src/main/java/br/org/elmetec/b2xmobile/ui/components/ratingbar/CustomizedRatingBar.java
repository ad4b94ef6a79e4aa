/*
 * Shows a rating as a line of images, one per unit of the rounded-up maximum, laid out
 * horizontally or vertically by the LinearLayout orientation. setupValues stores either the
 * defaults or the XML attributes, and init then rebuilds everything: setupElementsImages creates
 * the ImageViews with the disabled drawable and switches the first ones to enabled, and
 * generateChildrenLayout wraps each one in an equally weighted FrameLayout. A fractional last
 * image is painted by combineImages. Every setter changes one field and calls init, so each change
 * recreates all children.
 */
package br.org.elmetec.b2xmobile.ui.components.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomizedRatingBar extends LinearLayout {

    private static final boolean DEFAULT_ACCEPTS_DECIMAL = true;
    private static final int DEFAULT_DRAWABLE_DISABLED = R.drawable.ratingbar_gray;
    private static final int DEFAULT_DRAWABLE_ENABLED = R.drawable.ratingbar_yellow;
    private static final float DEFAULT_MARGIN_TO_NEXT = 10.0f;
    private static final double DEFAULT_MAX_RATING = 5;
    private static final double DEFAULT_RATING = 2.5;
    /**
     * Set by setupValues and never cleared; it keeps init from replacing XML-supplied or already
     * stored values with the defaults.
     */
    private boolean hasBeenSetup = false;

    private Context mContext;

    private boolean mAcceptsDecimal;
    private int mDrawableDisabled;
    private int mDrawableEnabled;
    private double mMaxRating;
    /**
     * Gap in pixels after every item except the last; setupValues converts it from dip, while
     * setMarginToNext stores its argument as given.
     */
    private float mMarginToNext;
    private double mRating;

    private ImageView[] mImages;

    public CustomizedRatingBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomizedRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray arr = mContext.obtainStyledAttributes(attrs, R.styleable.CustomizedRatingBar);

        boolean acceptsDecimal = arr.getBoolean(R.styleable.CustomizedRatingBar_accepts_decimal, DEFAULT_ACCEPTS_DECIMAL);
        // getDimension gives pixels; setupValues takes dip.
        float density = getResources().getDisplayMetrics().density;
        // The default is scaled up by density and divided back, so with density 2 it becomes 20
        // px, then 10 dip, and setupValues turns it into 20 px again.
        float marginToNext = arr.getDimension(R.styleable.CustomizedRatingBar_margin_between_item, DEFAULT_MARGIN_TO_NEXT * density) / density;
        float maxRating = arr.getFloat(R.styleable.CustomizedRatingBar_max_rating, (float) DEFAULT_MAX_RATING);
        float rating = arr.getFloat(R.styleable.CustomizedRatingBar_rating, (float) DEFAULT_RATING);

        setupValues(acceptsDecimal,
                    DEFAULT_DRAWABLE_DISABLED,
                    DEFAULT_DRAWABLE_ENABLED,
                    maxRating,
                    rating,
                    marginToNext);

        arr.recycle();

        // init runs after setupValues has set hasBeenSetup, so the XML values are kept instead of
        // the defaults.
        init();
    }

    private void init() {

        // Only the context-only constructor reaches init with this still false.
        if (!hasBeenSetup) {
            setupDefaultValues();
        }

        setupElementsImages();

        // Clearing first lets setters call init repeatedly without stacking a second set of
        // children.
        removeAllViews();
        List<? extends View> childrenViews = generateChildrenLayout();

        for (View v : childrenViews) {
            addView(v);
        }
    }

    private List<? extends View> generateChildrenLayout() {

        // Each item gets an equal weight, e.g. 5 items get 0.2 each; with no items the loops below
        // add nothing.
        float weight = 1f / mImages.length;
        List<FrameLayout> frameLayoutList = new ArrayList<FrameLayout>();

        if (getOrientation() == HORIZONTAL) {
            for (int i = 0; i < mImages.length; i++) {
                FrameLayout frameLayout = createFrameLayout();
                // Width is WRAP_CONTENT and the weight shares out the leftover width; height fills
                // the bar.
                LayoutParams params = createLayoutParams(LayoutParams.WRAP_CONTENT,
                                                         LayoutParams.MATCH_PARENT);
                ImageView imageView = mImages[i];
                params.weight = weight;
                // Verify if not is last view
                if (i != mImages.length - 1) {
                    // A right margin on all but the last item puts gaps only between items; the
                    // float pixel value is truncated.
                    params.setMargins(0, 0, (int) mMarginToNext, 0);
                }
                frameLayout.setLayoutParams(params);
                frameLayout.addView(imageView);
                frameLayoutList.add(frameLayout);
            }
        } else {
            for (int i = 0; i < mImages.length; i++) {
                FrameLayout frameLayout = createFrameLayout();
                LayoutParams params = createLayoutParams(LayoutParams.MATCH_PARENT,
                                                         LayoutParams.WRAP_CONTENT);
                ImageView imageView = mImages[i];
                params.weight = weight;
                // Verify if not is last view
                if (i != mImages.length - 1) {
                    // Vertical orientation puts the same gap below each item but the last.
                    params.setMargins(0, 0, 0, (int) mMarginToNext);
                }
                frameLayout.setLayoutParams(params);
                frameLayout.addView(imageView);
                frameLayoutList.add(frameLayout);
            }
        }

        return frameLayoutList;
    }

    private FrameLayout createFrameLayout() {
        return new FrameLayout(mContext);
    }

    private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    private void setupElementsImages() {

        // Rounding up gives a slot for a fractional maximum: 4.5 yields 5 images.
        int maxRating = (int) Math.ceil(mMaxRating);

        mImages = new ImageView[maxRating];

        Drawable imageDrawableDisabled = mContext.getResources().getDrawable(mDrawableDisabled);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                         LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < mImages.length; i++) {
            // Create image view
            ImageView imageView = createImageView();
            // Setup the drawable
            imageView.setImageDrawable(imageDrawableDisabled);
            // Setup with linear layout params
            imageView.setLayoutParams(params);
            // Put on array
            mImages[i] = imageView;
        }

        // The halving check below compares against the rounded-up count, so with a maximum of 5 a
        // rating of 8 shows as 4, while with a maximum of 4.5 a rating of 5 stays 5.
        Drawable imageDrawableEnabled = mContext.getResources().getDrawable(mDrawableEnabled);

        // Halve the rating shown when it exceeds the max rating
        double rating = mRating > maxRating ? mRating / 2 : mRating;

        // Set up the enabled stars
        for (double i = 1; i <= Math.ceil(rating); i++) {
            // For rating 3.4 the loop runs i = 1 to 4: images 1 to 3 are enabled, and i = 4
            // exceeds 3.4, so image 4 is split at about 0.4; with decimals off it is fully
            // enabled, and a rating of 0 enables none.
            if (mAcceptsDecimal && i > rating) {
                // rating % 1 is the fractional part, strictly between 0 and 1 here, because only a
                // non-integer rating lets i exceed it.
                setDecimalRatingImageView(mImages[(int) (i - 1)], rating % 1);
            } else {
                mImages[(int) (i - 1)].setImageDrawable(imageDrawableEnabled);
            }
        }
    }

    private ImageView createImageView() {
        return new ImageView(mContext);
    }

    private void setupDefaultValues() {
        setupValues(DEFAULT_ACCEPTS_DECIMAL,
                    DEFAULT_DRAWABLE_DISABLED,
                    DEFAULT_DRAWABLE_ENABLED,
                    DEFAULT_MAX_RATING,
                    DEFAULT_RATING,
                    DEFAULT_MARGIN_TO_NEXT);
    }

    private void setupValues(boolean acceptsDecimal,
                             int drawableResourceDisabled,
                             int drawableResourceEnabled,
                             double maxRating,
                             double rating,
                             float marginToNextInDIP) {
        mAcceptsDecimal = acceptsDecimal;
        mDrawableDisabled = drawableResourceDisabled;
        mDrawableEnabled = drawableResourceEnabled;
        mMaxRating = maxRating;
        mRating = rating;
        mMarginToNext = UiUtils.dipToPixels(mContext, marginToNextInDIP);

        hasBeenSetup = true;

    }

    /**
     * Loads fresh drawables and converts them to bitmaps; if either drawable or bitmap is null,
     * the view keeps the disabled image it already has.
     */
    private void setDecimalRatingImageView(ImageView imageView, double rating) {

        Drawable enabledDrawable = mContext.getResources().getDrawable(mDrawableEnabled);
        Drawable disabledDrawable = mContext.getResources().getDrawable(mDrawableDisabled);

        Bitmap enabledBitmap = null;
        if (enabledDrawable != null) {
            enabledBitmap = drawableToBitmap(enabledDrawable);
        }

        Bitmap disabledBitmap = null;
        if (disabledDrawable != null) {
            disabledBitmap = drawableToBitmap(disabledDrawable);
        }

        if (enabledBitmap != null && disabledBitmap != null) {

            Bitmap decimalRatingBitmap = combineImages(enabledBitmap, disabledBitmap, rating);

            imageView.setImageBitmap(decimalRatingBitmap);
        }
    }

    /**
     * Width comes from the left bitmap and height from the right one; columns up to round(w *
     * rating) are copied from the left and the rest from the right, using the same source and
     * destination rects, so nothing is scaled. With w = 40 and rating 0.4 the split falls at
     * column 16.
     */
    public Bitmap combineImages(Bitmap leftBitmap, Bitmap rightBitmap, double rating) {

        int w = leftBitmap.getWidth();
        int h = rightBitmap.getHeight();

        Bitmap cs = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        int firstFraction = (int) Math.round(w * rating);
        Rect firstRect = new Rect(0, 0, firstFraction, h);
        Rect secondRect = new Rect(firstFraction, 0, w, h);

        comboImage.drawBitmap(leftBitmap, firstRect, firstRect, null);
        comboImage.drawBitmap(rightBitmap, secondRect, secondRect, null);

        return cs;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;

        // A BitmapDrawable supplies its bitmap directly; other drawables are drawn onto a new
        // bitmap at their intrinsic size, which createBitmap needs to be positive.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                         drawable.getIntrinsicHeight(),
                                         Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Each setter stores the raw value and rebuilds every child through init, so setting several
     * values causes several rebuilds.
     */
    public final void setRating(double newRating) {
        mRating = newRating;
        init();
    }

    public final void setMaxRating(double newMaxRating) {
        mMaxRating = newMaxRating;
        init();
    }

    public final void setDrawableEnabled(int newDrawableEnabled) {
        mDrawableEnabled = newDrawableEnabled;
        init();
    }

    public final void setDrawableDisabled(int newDrawableDisabled) {
        mDrawableDisabled = newDrawableDisabled;
        init();
    }

    public final void setAcceptsDecimal(boolean newAcceptsDecimal) {
        mAcceptsDecimal = newAcceptsDecimal;
        init();
    }

    /**
     * Stored without the dip conversion that setupValues applies, so the argument is in pixels.
     */
    public final void setMarginToNext(float newMarginToNext) {
        mMarginToNext = newMarginToNext;
        init();
    }

    /**
     * Returns the stored value, not the rounded-up image count.
     */
    public final double getMaxRating() {
        return mMaxRating;
    }
}
