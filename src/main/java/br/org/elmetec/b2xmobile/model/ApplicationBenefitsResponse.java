package br.org.elmetec.b2xmobile.model;

import java.util.ArrayList;

/**
 * Used to retrieve data for "Applications" and "Benefits" pages.
 * 
 * @param applicationsByCategory itens to be displayed on "Applications" page.
 * @param featuredBenefits items to be displayed on "Banner" area of "Benefits" tab.
 */
public class ApplicationBenefitsResponse {

	/**
	 * Both fields are public and also exposed through accessors, so either path can change them.
	 * The getters return the held lists themselves, not copies.
	 */
	public ArrayList<ApplicationList> applicationsByCategory;
	public ArrayList<Benefit> featuredBenefits;

	public ArrayList<ApplicationList> getApplicationsByCategory() {
		return applicationsByCategory;
	}

	public void setApplicationsByCategory(ArrayList<ApplicationList> applicationsByCategory) {
		this.applicationsByCategory = applicationsByCategory;
	}

	public ArrayList<Benefit> getFeaturedBenefits() {
		return featuredBenefits;
	}

	public void setFeaturedBenefits(ArrayList<Benefit> featuredBenefits) {
		this.featuredBenefits = featuredBenefits;
	}
	
}
