/*
 * Binds a list of category names to rows of the category_item layout and highlights one row. The
 * selected index starts at 0 and changes only through setSelectedPosition, which redraws the list.
 * getView then gives that row's title and separator the active colors and separator margins.
 */
package br.org.elmetec.b2xmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;

import java.util.List;

public class CategoriesAdapter extends ArrayAdapter<String> {

	private List<String> categories;
	private Context context;
	private int selectedPosition;
	private LayoutParams bottomSeparatorCustomParams;
	private LayoutParams bottomSeparatorDefaultParams;
	
	public CategoriesAdapter(Context ctx, List<String> categories) {
		// The list is kept in a field instead of being passed to the superclass, so the
		// superclass's array stays empty. getCount and getItem are overridden to read the field.
		super(ctx, R.layout.category_item);
		this.categories = categories;
		context = ctx;
		selectedPosition = 0;
		
		// Both separators are one pixel tall and full width. The selected row's params set only a
		// left margin, while the default params below also keep a right margin.
		bottomSeparatorCustomParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		bottomSeparatorCustomParams.setMargins((int) ctx.getResources().getDimension(R.dimen.category_left_margin), 0, 0, 0);
		
		bottomSeparatorDefaultParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		bottomSeparatorDefaultParams.setMargins((int) ctx.getResources().getDimension(R.dimen.category_left_margin),0, 
				(int) ctx.getResources().getDimension(R.dimen.category_right_margin), 0);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return categories != null ? categories.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public String getItem(int position) {
		return categories != null ? categories.get(position) : null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)	{
			convertView = LayoutInflater.from(context).inflate(R.layout.category_item, null);
			convertView.setTag(position);
		}
		TextView textView = (TextView)convertView.findViewById(R.id.categoriyTitle);
		textView.setText(categories.get(position));
		
		View bottomSeparator = convertView.findViewById(R.id.bottomSeparator);
		// Example: with selectedPosition 2, row 2 gets the pressed text color and active
		// separator, while rows 0, 1 and 3 get the defaults. Both branches set color, background
		// and params, so a recycled row never keeps the other state.
		if(position == selectedPosition) {
			textView.setTextColor(convertView.getResources().getColor(R.color.categories_title_text_pressed_color));
			bottomSeparator.setBackgroundResource(R.color.category_separator_active_color);
			bottomSeparator.setLayoutParams(bottomSeparatorCustomParams);
		}else{
			textView.setTextColor(convertView.getResources().getColor(R.color.categories_title_text_default_color));
			bottomSeparator.setBackgroundResource(R.color.category_separator_default_color);
			bottomSeparator.setLayoutParams(bottomSeparatorDefaultParams);
		}
		return convertView;
	}

	/**
	 * Stores the index and redraws the rows: ListView.setItemChecked rebinds them only when the
	 * checked item changes, and the click has already changed it.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}
}
