package br.org.elmetec.b2xmobile.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;

/*** 
 * This class identifies an application item, giving access to its resources,
 * components and layout id according to the given layout.
 * <p/>
 * <ul>
 * <li>{@code updateLabelLayout}: Label that indicates that a new update for an
 * {@code Application} is available to be downloaded.</li>
 * <li>{@code installedLabelLayout}: Label shown for an installed {@code Application}.</li>
 * <li>{@code chckSelected}: Checkbox to select an {@code Application} to be downloaded.</li>
 * <li>{@code imgIcon}: Small icon of the {@code Application} to the list of categories.</li>
 * <li>{@code txtName}: Name of the {@code Application}.</li>
 * <li>{@code txtDescription}: Description of the {@code Application} with small phrase.</li>
 * <li>{@code viewHolder}: Represents a reference to the view that must represent the application item
 * row.</li>
 * </ul>
 */
public class ApplicationItemView {

	private LinearLayout installedLabelLayout;
	private LinearLayout updateLabelLayout;
	private CheckBox chckSelected;
	private ImageView imgIcon;
	private TextView txtName;
	private TextView txtDescription;

	private View viewHolder;

	/***
	 * Instantiates the app list item components based on a given layout ID.
	 * 
	 * @param viewHolder contains all views for a given area.
	 * @param layoutResourceId idenfies an layout list to be used.
	 */
	public ApplicationItemView(View viewHolder, int layoutResourceId) {
		// The parent must contain a view with layoutResourceId. Otherwise findViewById returns
		// null and the setTag call below throws NullPointerException.
		this.viewHolder = viewHolder.findViewById(layoutResourceId);
		// Tagging with the layout id lets code that holds only the row view read back which layout
		// variant it was built from.
		this.viewHolder.setTag(layoutResourceId);

		// Lookups are scoped to the selected layout, so each variant supplies its own copies of
		// these ids. A variant lacking one leaves that field null.
		installedLabelLayout = (LinearLayout) this.viewHolder.findViewById(R.id.installedLabelLayout);
		// The resource id is updatedLabelLayout, while the field is updateLabelLayout.
		updateLabelLayout = (LinearLayout) this.viewHolder.findViewById(R.id.updatedLabelLayout);
		chckSelected = (CheckBox) this.viewHolder.findViewById(R.id.chckSelected);
		// The icon is bound to the generic R.id.imageView id, so each item layout must use that id
		// for its icon.
		imgIcon = (ImageView) this.viewHolder.findViewById(R.id.imageView);
		txtName = (TextView) this.viewHolder.findViewById(R.id.txtName);
		txtDescription = (TextView) this.viewHolder.findViewById(R.id.txtDescription);
	}
	
	public LinearLayout getInstalledLabelLayout() {
		return installedLabelLayout;
	}

	public void setInstalledLabelLayout(LinearLayout installedLabelLayout) {
		this.installedLabelLayout = installedLabelLayout;
	}

	public LinearLayout getUpdateLabelLayout() {
		return updateLabelLayout;
	}

	public void setUpdateLabelLayout(LinearLayout updateLabelLayout) {
		this.updateLabelLayout = updateLabelLayout;
	}

	public CheckBox getChckSelected() {
		return chckSelected;
	}

	public void setChckSelected(CheckBox chckSelected) {
		this.chckSelected = chckSelected;
	}

	public ImageView getImgIcon() {
		return imgIcon;
	}

	public void setImgIcon(ImageView imgIcon) {
		this.imgIcon = imgIcon;
	}

	public TextView getTxtName() {
		return txtName;
	}

	public void setTxtName(TextView txtName) {
		this.txtName = txtName;
	}

	public TextView getTxtDescription() {
		return txtDescription;
	}

	public void setTxtDescription(TextView txtDescription) {
		this.txtDescription = txtDescription;
	}

	public View getViewHolder() {
		return viewHolder;
	}

	public void setViewHolder(View viewHolder) {
		this.viewHolder = viewHolder;
	}

}
