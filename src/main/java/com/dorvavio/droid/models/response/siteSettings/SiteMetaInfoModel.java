/*
 * Carries one site metadata entry: a restaurant group, its restaurant ids, metrics, and related
 * text and image values. SiteConfigModel keeps a list of these in siteMetaInfo. Every member is a
 * plain field with a getter and setter, and nothing is checked or derived.
 */
package com.dorvavio.droid.models.response.siteSettings;

import java.io.Serializable;
import java.util.List;

public class SiteMetaInfoModel implements Serializable {

	private String restaurantGroup;
	private String hhPageImage;
	private String hhWelcomeMessage;
	/**
	 * Returned as the stored reference, so edits by a caller show up in this object; it is null
	 * until set.
	 */
	private List<String> restaurantIds;
	/**
	 * Holds MetricsModel entries, which must also be serializable for this Serializable class to
	 * serialize.
	 */
	private List<MetricsModel> metrics;
	private String siteMeta;

	public String getRestaurantGroup() {
		return restaurantGroup;
	}

	public void setRestaurantGroup(String restaurantGroup) {
		this.restaurantGroup = restaurantGroup;
	}

	public String getHhPageImage() {
		return hhPageImage;
	}

	public void setHhPageImage(String hhPageImage) {
		this.hhPageImage = hhPageImage;
	}

	public String getHhWelcomeMessage() {
		return hhWelcomeMessage;
	}

	public void setHhWelcomeMessage(String hhWelcomeMessage) {
		this.hhWelcomeMessage = hhWelcomeMessage;
	}

	public List<String> getRestaurantIds() {
		return restaurantIds;
	}

	public void setRestaurantIds(List<String> restaurantIds) {
		this.restaurantIds = restaurantIds;
	}

	public List<MetricsModel> getMetrics() {
		return metrics;
	}

	public void setMetrics(List<MetricsModel> metrics) {
		this.metrics = metrics;
	}

	public String getSiteMeta() {
		return siteMeta;
	}

	public void setSiteMeta(String siteMeta) {
		this.siteMeta = siteMeta;
	}


}
