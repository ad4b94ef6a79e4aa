/*
 * Serializable bean for a benefit: an id, a banner value, a featured flag, and description,
 * feature title and feature short description texts in Portuguese, Spanish and English.
 * getFeatureTitle and getFeatureShortDescription pick the text for a language code, so callers
 * need not branch on language themselves.
 */
package br.org.elmetec.b2xmobile.model;

import br.org.elmetec.b2xmobile.util.Constant;

import java.io.Serializable;

public class Benefit implements Serializable {

	/**
	 * Java serialization compares this value when reading an instance back, so changing it makes
	 * earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -183240454604896031L;

	private int id;
	
	/**
	 * Each text comes in three language variants; only the feature title and short description
	 * fields are chosen by language here, while the description fields are read through their own
	 * per-language getters.
	 */
	private String descriptionPT;
	private String descriptionES;
	private String descriptionEN;
	private String banner;
	private String feature_Title_PT;
	private String feature_Short_Description_PT;
	private String feature_Title_ES;
	private String feature_Short_Description_ES;
	private String feature_Title_EN;
	private String feature_Short_Description_EN;
	
	private boolean isFeaturedBanner;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescriptionPT() {
		return descriptionPT;
	}

	public void setDescriptionPT(String descriptionPT) {
		this.descriptionPT = descriptionPT;
	}

	public String getDescriptionES() {
		return descriptionES;
	}

	public void setDescriptionES(String descriptionES) {
		this.descriptionES = descriptionES;
	}

	public String getDescriptionEN() {
		return descriptionEN;
	}

	public void setDescriptionEN(String descriptionEN) {
		this.descriptionEN = descriptionEN;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public boolean isFeaturedBanner() {
		return isFeaturedBanner;
	}

	public void setFeaturedBanner(boolean isFeaturedBanner) {
		this.isFeaturedBanner = isFeaturedBanner;
	}

	public String getFeature_Title_PT() {
		return feature_Title_PT;
	}

	public void setFeature_Title_PT(String feature_Title_PT) {
		this.feature_Title_PT = feature_Title_PT;
	}

	public String getFeature_Short_Description_PT() {
		return feature_Short_Description_PT;
	}

	public void setFeature_Short_Description_PT(String feature_Short_Description_PT) {
		this.feature_Short_Description_PT = feature_Short_Description_PT;
	}

	public String getFeature_Title_ES() {
		return feature_Title_ES;
	}

	public void setFeature_Title_ES(String feature_Title_ES) {
		this.feature_Title_ES = feature_Title_ES;
	}

	public String getFeature_Short_Description_ES() {
		return feature_Short_Description_ES;
	}

	public void setFeature_Short_Description_ES(String feature_Short_Description_ES) {
		this.feature_Short_Description_ES = feature_Short_Description_ES;
	}

	public String getFeature_Title_EN() {
		return feature_Title_EN;
	}

	public void setFeature_Title_EN(String feature_Title_EN) {
		this.feature_Title_EN = feature_Title_EN;
	}

	public String getFeature_Short_Description_EN() {
		return feature_Short_Description_EN;
	}

	public void setFeature_Short_Description_EN(String feature_Short_Description_EN) {
		this.feature_Short_Description_EN = feature_Short_Description_EN;
	}
	
	/**
	 * Returns the English title when language equals Constant.EN, the Spanish one when it equals
	 * Constant.ES, and the Portuguese title for any other value, so an unknown code falls back to
	 * Portuguese. A null language throws NullPointerException because equals is called on it.
	 */
	public String getFeatureTitle( String language ) {
		return (language.equals(Constant.EN) ? feature_Title_EN : (language.equals(Constant.ES) ? feature_Title_ES : feature_Title_PT));
	}
	
	/**
	 * Same choice applied to the short descriptions: a language matching neither Constant.EN nor
	 * Constant.ES returns feature_Short_Description_PT.
	 */
	public String getFeatureShortDescription( String language ) {
		return (language.equals(Constant.EN) ? feature_Short_Description_EN : (language.equals(Constant.ES) ? feature_Short_Description_ES : feature_Short_Description_PT));
	}
	
}
