/*
 * Checks the local wine store's queries against four wines that are parsed with Gson and added
 * under key 0901 before each test. The queries cover distinct category values, refine clauses,
 * bottle-size filters, sort orders, word search and food pairings. Every query must pass the same
 * key used when the wines were added. The fourth wine is out of stock and appears in no expected
 * result, so each query is also checked for dropping it.
 */
package com.talrino.mobile.thecapitalgrille.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrino.mobile.thecapitalgrille.ui.model.RefineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local wine database: one table per restaurant, refine filters, sizes, sorting and pairings. */
@RunWith(RobolectricTestRunner.class)
public class WineListDBSourceTest {

    /**
     * Bottle sizes are 750, 375, 1500 and 750, and prices are 90, 40, 400 and 10. Only wines 1 and
     * 2 carry pairing codes, and wine 4 has no vintage. The unquoted keys and single quotes parse
     * because Gson's fromJson reads leniently.
     */
    private static final String WINES = "["
            + "{wineID:1,name:'Zinfandel',vintage:'2019',bottleSize:750,varietalName:'Zinfandel',countryName:'United States',regionName:'California',flavorName:'Bold',bottlePrice:90,"
            + " winePairingCodes:[{name:'Steak',winePairingCode:'STK'}]},"
            + "{wineID:2,name:'Albarino',vintage:'2022',bottleSize:375,varietalName:'Albarino',countryName:'Spain',regionName:'Galicia',flavorName:'Crisp',bottlePrice:40,"
            + " winePairingCodes:[{name:'Seafood',winePairingCode:'SEA'}]},"
            + "{wineID:3,name:'Barolo',vintage:'2015',bottleSize:1500,varietalName:'Nebbiolo',countryName:'Italy',regionName:'Piedmont',flavorName:'Bold',bottlePrice:400},"
            + "{wineID:4,name:'Gone Wine',bottleSize:750,varietalName:'Merlot',flavorName:'Soft',bottlePrice:10,outOfStock:true}]";

    private WineListDBSource db;

    @Before
    public void fillDatabase() {
        db = WineListDBSource.getInstance(RuntimeEnvironment.getApplication());
        List<WinesModel> wines = new Gson().fromJson(WINES, new TypeToken<List<WinesModel>>() { }.getType());
        db.addWinesToDB(wines, "0901");
    }

    /**
     * The names are kept in result order, so assertEquals on these lists checks the sort as well
     * as the membership.
     */
    private static List<String> names(List<WinesModel> wines) {
        List<String> names = new ArrayList<>();
        for (WinesModel w : wines) {
            names.add(w.getName());
        }
        return names;
    }

    @Test
    public void categoriesAreDistinctSortedAndSkipOutOfStockWines() {
        // "Bold" belongs to both wine 1 and wine 3 but is listed once, and "Soft" is missing
        // because only the out-of-stock wine has it. The argument is a table column name such as
        // varietal_name, not the JSON field name.
        assertEquals(Arrays.asList("Bold", "Crisp"), db.getWineListByCategory("0901", "flavor"));
        assertEquals(Arrays.asList("Albarino", "Nebbiolo", "Zinfandel"), db.getWineListByCategory("0901", "varietal_name"));
    }

    @Test
    public void refineQueryAndSizeFilterAndSort() {
        String table = "wines_0901";
        // the refine screen ends its clauses with AND, which the query drops
        List<WinesModel> bold = db.getWineListAfterRefine("0901", " ( " + table + ".flavor = 'Bold' ) AND ", "", "bottle_price ASC", "");
        assertEquals(Arrays.asList("Zinfandel", "Barolo"), names(bold));
        // The range also covers the out-of-stock wine at price 10, yet only Albarino (40) and
        // Zinfandel (90) come back, in ascending price order.
        List<WinesModel> cheap = db.getWineListAfterRefine("0901", " ( " + table + ".bottle_price Between 0 AND 100 ) AND ", "", "bottle_price ASC", "");
        assertEquals(Arrays.asList("Albarino", "Zinfandel"), names(cheap));
        // "half" keeps only the 375 bottle and "large" only the 1500 bottle; the two 750 bottles
        // match neither size.
        assertEquals(Arrays.asList("Albarino"), names(db.getWineListAfterRefine("0901", "", "half", "name ASC", "")));
        assertEquals(Arrays.asList("Barolo"), names(db.getWineListAfterRefine("0901", "", "large", "name ASC", "")));
        // With no clause and no size, every in-stock wine is returned, ordered Italy, Spain,
        // United States.
        assertEquals(Arrays.asList("Barolo", "Albarino", "Zinfandel"), names(db.getWineListAfterRefine("0901", "", "", "country ASC", "")));
    }

    @Test
    public void searchWithinTheHalfBottleList() {
        RefineModel halfBottles = new RefineModel();
        halfBottles.setAttributeQuery("");
        // The half-bottle category index narrows the search. "a" also occurs in Zinfandel and
        // Barolo, but only Albarino is a 375 bottle.
        halfBottles.setCurrentCategoryIndex(WineListDBSource.HALF_BOOTLE_LIST);
        assertEquals(Arrays.asList("Albarino"), names(db.getWineListAfterSearch("0901", "a", halfBottles, "")));
    }

    @Test
    public void searchMatchesEveryWordInNameVintageOrRegionAndKeepsTheSort() {
        // each word must match one of the columns; the chosen sort orders the hits
        assertEquals(Arrays.asList("Barolo", "Zinfandel", "Albarino"), names(db.getWineListAfterSearch("0901", "a", null, "bottle_price DESC")));
        // "piedmont" matches the region regardless of case and "2015" matches the vintage. Both
        // words must match, so pairing piedmont with Zinfandel's vintage finds nothing.
        assertEquals(Arrays.asList("Barolo"), names(db.getWineListAfterSearch("0901", "piedmont 2015", null, "")));
        assertTrue(db.getWineListAfterSearch("0901", "piedmont 2019", null, "").isEmpty());
        // a quote in the typed text is taken literally
        assertTrue(db.getWineListAfterSearch("0901", "d'Asti", null, "").isEmpty());
    }

    @Test
    public void foodPairingsOfAllWinesOrOfOneWine() {
        // With a null wine id, the pairing names of all wines come back sorted. Wine 1 gives only
        // its own pairing, and wine 3 has no codes, so its list is empty.
        assertEquals(Arrays.asList("Seafood", "Steak"), db.getWineListFoodPairing("0901", null));
        assertEquals(Arrays.asList("Steak"), db.getWineListFoodPairing("0901", "1"));
        assertTrue(db.getWineListFoodPairing("0901", "3").isEmpty());
    }

    @Test
    public void winesWithFoodPairings() {
        // Only wines that carry pairing codes are kept, in the order they were added.
        assertEquals(Arrays.asList("Zinfandel", "Albarino"), names(db.getWinesListByWinePairing("0901", true)));
    }
}
