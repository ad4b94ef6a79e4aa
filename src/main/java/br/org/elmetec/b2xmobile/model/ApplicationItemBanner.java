/*
 * Holds the name text, description text and image views of one benefit banner, looked up once from
 * a view so callers can fill them without searching again. The constructor picks which view is the
 * holder, and the getters and setters then read or swap each stored view.
 */
package br.org.elmetec.b2xmobile.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;

/*** This class identifies an application item BANNER, giving access to its resources,
 * components and layout id.***
 */

public class ApplicationItemBanner {

	private TextView txtName;
	private TextView txtDescription;
	private ImageView benefitImage;

	private View viewHolder;

	/**
	 * Searches the given view for the child with layoutResourceId, tags that child with the same
	 * id, and looks up the three widgets inside that child rather than inside the given view.
	 */
	public ApplicationItemBanner(View viewHolder, int layoutResourceId) {
		this.viewHolder = viewHolder.findViewById(layoutResourceId);
		this.viewHolder.setTag(layoutResourceId);

		txtName = (TextView) this.viewHolder.findViewById(R.id.txtName);
		txtDescription = (TextView) this.viewHolder.findViewById(R.id.txtDescription);
		benefitImage = (ImageView) this.viewHolder.findViewById(R.id.benefit_image);
	}

	/**
	 * Uses the given view itself as the holder and sets no tag on it.
	 */
	public ApplicationItemBanner(View view) {
		viewHolder = view;

		txtName = (TextView) view.findViewById(R.id.txtName);
		txtDescription = (TextView) view.findViewById(R.id.txtDescription);
		benefitImage = (ImageView) view.findViewById(R.id.benefit_image);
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

	public ImageView getBenefitImage() {
		return benefitImage;
	}

	public void setBenefitImage(ImageView benefitImage) {
		this.benefitImage = benefitImage;
	}

	public View getViewHolder() {
		return viewHolder;
	}

	public void setViewHolder(View viewHolder) {
		this.viewHolder = viewHolder;
	}

}
