/*
 * Holds the wine table's column enum; code reads a column by ordinal(), so reordering or inserting
 * a constant shifts every later index.
 */
package com.dorvavio.droid.talrino.config;

/**
 * Framework constants.
 */
public class Constants {

	/**
	 * Columns of a wines_&lt;locationId&gt; table in table order; ordinal() is the cursor column index.
	 */
	public enum WineDetailsByWineId {
		/**
		 * WINE_ID is index 0 and GENOME_WINE_ID is index 19.
		 */
		WINE_ID,
		INSTANCE_STATE,
		LOCATION_ID,
		NAME,
		VINTAGE,
		BOTTLE_SIZE,
		VARIENTAL_NAME,
		COUNTRY_NAME,
		REGION_NAME,
		SUBREGION_NAME,
		FLAVOR_NAME,
		TASTING_NOTES,
		IMAGE_URL,
		BOTTLE_PRICE,
		GLASS_PRICE,
		BOTTLE_SALE_PRICE,
		GLASS_SALE_PRICE,
		NAME_NORMALIZE,
		VARIETAL_NAME_NORMALIZE,
		GENOME_WINE_ID
	}
}
