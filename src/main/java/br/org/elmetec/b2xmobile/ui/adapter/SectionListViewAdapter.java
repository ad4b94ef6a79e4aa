/*
 * Renders a mixed list of section headers and content items, inflating a header or content layout
 * for each row. Each row type has its own view holder stored as the row's tag. getView reuses a
 * recycled row only when its tag is the matching holder, and otherwise inflates a new one. No row
 * is clickable or selectable.
 */
package br.org.elmetec.b2xmobile.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListView;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListViewHeader;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListViewItem;

import java.util.List;

public class SectionListViewAdapter extends BaseAdapter 
{
	private List<SectionListView> mItems;
	private LayoutInflater mInflater;

	public SectionListViewAdapter(List<SectionListView> items, LayoutInflater inflater) 
	{
		this.mItems = items;
		this.mInflater = inflater;
	}

	@Override
	public boolean isEnabled(int position) 
	{
		// Returning false for every position disables headers and content alike, so taps and
		// selection have no effect.
		return false;
	}

	@Override
	public int getCount() 
	{
		return mItems.size();
	}

	@Override
	public SectionListView getItem(int location) 
	{
		return mItems.get(location);
	}

	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SectionListView item = getItem(position);

		if (item instanceof SectionListViewHeader) {
			// The adapter keeps the default single view type, so a recycled row may carry a
			// content holder. The instanceof test on the tag then forces a fresh header layout.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolderHeader)) 
			{
				convertView = mInflater.inflate(R.layout.sectioned_listview_header, null);

				ViewHolderHeader holder = new ViewHolderHeader();
				holder.text = (TextView) convertView.findViewById(R.id.sectioned_listview_header_tv_text);

				convertView.setTag(holder);
			}

			ViewHolderHeader holder = (ViewHolderHeader) convertView.getTag();
			SectionListViewHeader header = (SectionListViewHeader) item;
			holder.text.setText(header.getText());
		} 
		else 
		{
			if (convertView == null || convertView.getTag() == null
					|| !(convertView.getTag() instanceof ViewHolderContent)) 
			{
				convertView = mInflater.inflate(R.layout.sectioned_listview_content, null);

				ViewHolderContent holder = new ViewHolderContent();
				holder.text = (TextView) convertView.findViewById(R.id.sectioned_listview_content_tv_text);
				
				convertView.setTag(holder);
			}

			ViewHolderContent holder = (ViewHolderContent) convertView.getTag();
			// Any item that is not a header must be a SectionListViewItem, or this cast throws.
			SectionListViewItem content = (SectionListViewItem) item;
			holder.text.setText(content.getContent());
		}
		
		return convertView;
	}

	static class ViewHolderContent
	{
		TextView text;
	}

	static class ViewHolderHeader
	{
		TextView text;
	}
}
