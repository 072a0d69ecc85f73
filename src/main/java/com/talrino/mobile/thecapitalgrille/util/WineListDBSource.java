/*
 * Keeps wine lists in a local SQLite database with one set of tables per location suffix: wines_X,
 * wine_pairing_relation_X, wine_badge_relation_X and badges_X. addWinesToDB creates these tables
 * and stores each wine through putWine, which also writes the wine's pairing and badge rows;
 * deleteList drops all four tables again. Every query method follows the same order: open() sets
 * the shared database field, the SQL is built mostly by joining caller-supplied fragments, a
 * cursor is walked row by row into models, and close() runs at the end. Rows become WinesModel
 * objects through one of two readers. cursorToWineListModel reads enum-ordinal positions and loads
 * pairings and badges, while cursorToSubCategoryWineListModel reads the fixed 15-column gallery
 * order.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.ui.model.RefineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineBadgesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinePairingModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.dorvavio.droid.talrino.config.Constants.WineDetailsByWineId;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance is handed out by getInstance, but the helper is static and open() reassigns the
 * database field on every call, so all methods work on whatever connection the last open()
 * returned.
 */
public class WineListDBSource {

    /**
     * Compared with RefineModel.getCurrentCategoryIndex() in getWineListAfterSearch, where this
     * index adds the condition size < 750 to the attribute query.
     */
    public static final int HALF_BOOTLE_LIST = 5;

    /**
     * The matching category index in getWineListAfterSearch adds size = 1500 to the attribute
     * query.
     */
    public static final int LARGE_FORMAT_LIST = 6;

    /**
     * These SQL keyword pieces carry a space on both sides, so they can be placed between
     * fragments without adding spacing.
     */
    private static final String WHERE_QUERY = " WHERE ";

    private static final String AND_QUERY = " AND ";

    /**
     * The * returns columns in the order the wines table was created, which is the order
     * cursorToWineListModel reads by position.
     */
    private static final String SELECT_DISTICT_ALL_QUERY = "SELECT DISTINCT * FROM ";

    private static final String ON_QUERY = " ON ";

    private static final String JOIN_QUERY = " JOIN ";

    /**
     * Created lazily by getInstance and never reset.
     */
    private static WineListDBSource mWineListDB;

    /**
     * Category indexes for which getWineListAfterSearch builds a join: 3 joins the badge tables
     * and keeps only the '90 Pt. Club' badge, and 4 joins the pairing relation.
     */
    private static final int BADGE_LIST = 3;

    private static final int FOOD_PAIRING_LIST = 4;

    /**
     * Static, so every constructor call replaces the helper used by all instances, including the
     * singleton.
     */
    private static WineListDBHelper dbHelper = null;

    /**
     * Each entry is appended directly after "bottle_price" in getWinesByWineId, and
     * getWinesListByPairingCode runs one query per entry. Because bottle_price is a double, a
     * price such as 99.5, or anything below 65, falls in none of the three bands.
     */
    private static final String[] queryForWinePairing = {
            " between 65 and 99 ", " between 100 and 200 ", " > 200 "};
    /**
     * Unqualified projection used by getRefineWineListFoodPairing. Its first 17 names follow the
     * column order of the created wines table. After that the table holds name_normalize and
     * varietal_name_normalize before genome_id, and this list leaves those two out. Callers get a
     * copy through allWineColumns().
     */
    private static final String[] allWineColumns = {
            "id",
            "instance_state",
            "location_id",
            "name",
            "vintage",
            "size",
            "varietal_name",
            "country",
            "region",
            "sub_region",
            "flavor",
            "tasting_notes",
            "image_url",
            "bottle_price",
            "glass_price",
            "bottle_sale_price",
            "glass_sale_price",
            "genome_id"
    };

    /**
     * Projection read by cursorToSubCategoryWineListModel at fixed indexes, from id at 0 to
     * tasting_notes at 14, so moving a name shifts every field. The inline galleryWineColumns
     * strings in the query methods, and the column list in getWinesListByWinePairing, repeat this
     * order.
     */
    private static final String[] galleryWineColumn = {
            "id",
            "instance_state",
            "name",
            "vintage",
            "size",
            "varietal_name",
            "country",
            "region",
            "sub_region",
            "image_url",
            "bottle_price",
            "location_id",
            "flavor",
            "genome_id",
            "tasting_notes"
    };

    /**
     * Set by open() and used by every query and insert. putWine, addWinePairingList and
     * addBadgesList do not call open() themselves, so they need an earlier open().
     */
    private SQLiteDatabase database;

    /**
     * Only assigns the static helper; no database is opened until open() is called.
     */
    public WineListDBSource(Context mContext) {
        dbHelper = new WineListDBHelper(mContext);
    }

    public static WineListDBSource getInstance(Context mContext) {
        if (mWineListDB == null)
            mWineListDB = new WineListDBSource(mContext);

        // The constructor assigns the static helper, so this call refills dbHelper. The object it
        // creates is discarded, and mWineListDB stays the first instance.
        if (dbHelper == null)
            new WineListDBSource(mContext);

        return mWineListDB;
    }

    /**
     * Hands out a clone so callers cannot change the shared projection array.
     */
    public static final String[] allWineColumns() {
        return allWineColumns.clone();
    }

    public static final String[] galleryWineColumn() {
        return galleryWineColumn.clone();

    }

    /**
     * Reassigns the shared database field on every call; each query method calls this first and
     * close() at the end.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The helper is closed only when the database it returns reports itself not open, so an open
     * connection is normally left in place. Nested open/close pairs run while an outer cursor is
     * still being read, such as the pairing and badge loads inside cursorToWineListModel. They
     * work because this call leaves the open database alone.
     */
    public void close() {
        if (!dbHelper.getWritableDatabase().isOpen())
            dbHelper.close();
    }

    /**
     * Returns the distinct values of one column of wines_<tableName>, sorted ascending; Column_1
     * is both the projection and the sort key. Values that CommonUtils.isEmptyTextOrNull rejects
     * are skipped. On a SQLException the values collected before it are returned.
     */
    public List<String> getWineListByCategory(String tableName, String Column_1) {
        open();
        String table_name = String.format("wines_%s", tableName);
        String[] columns = new String[1];
        List<String> list = new ArrayList<String>();
        columns[0] = Column_1;
        try {
            Cursor c = database.query(true, table_name,
                    columns, null, null, null, null, Column_1 + " ASC", null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    if (!CommonUtils.isEmptyTextOrNull(c.getString(0))) {
                        list.add(c.getString(0));
                    }
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * Selects whole rows where filterColumn equals filterValue, which is passed as a bound
     * argument. An optional condition string and a verbatim ORDER BY from sortByColumnName follow.
     * filters must be non-null and is appended as SQL text, so any literals in it must already be
     * quoted. Rows are mapped by cursorToWineListModel, which expects the SELECT * column order.
     */
    public List<WinesModel> getWineListSubCategory(String tableName,
                                                   String filterColumn, String filterValue,
                                                   String[] columnToFilter, String filters, String sortByColumnName) {
        open();
        List<WinesModel> list = new ArrayList<>();
        tableName = String.format("wines_%s", tableName);
        // drops a trailing "And" from the filter
        String query = "";
        // Splitting on whitespace and rejoining with single spaces drops the last token when it is
        // And in any case: "region = 'X' AND " splits to [region, =, 'X', AND], because split
        // discards trailing empty strings, and becomes "region = 'X' ". Runs of spaces inside
        // quoted values are collapsed as well. A filter that is only "And" leaves query empty, so
        // it is kept as it was.
        if (filters.split("\\s+")[filters.split("\\s+").length - 1]
                .equalsIgnoreCase("And")) {
            String[] wordList = filters.split("\\s+");
            for (int i = 0; i < wordList.length - 1; i++) {
                query += wordList[i] + " ";
            }
        }
        if (!"".equalsIgnoreCase(query)) {
            filters = query;
        }
        // Gives, for example, SELECT DISTINCT * FROM wines_L WHERE country = ? AND region = 'X'
        // ORDER BY name, where only filterValue is a bound argument.
        String sqlQuery = SELECT_DISTICT_ALL_QUERY + tableName + WHERE_QUERY + filterColumn + " = ?";
        if (!"".equalsIgnoreCase(filters))
            sqlQuery += AND_QUERY + filters;

        sqlQuery += " ORDER BY " + sortByColumnName;
        // queryWineArrayModel ends with close(), which balances the open() at the top of this
        // method.
        queryWineArrayModel(sqlQuery, new String[]{filterValue}, list, false);
        return list;
    }

    /**
     * Compares filterColumn with the bound filterValue: greaterThan true builds filterColumn < ?
     * and false builds filterColumn > ?. columnToFilter is the projection and must follow the
     * gallery order, because cursorToSubCategoryWineListModel reads indexes 0 to 14. Results are
     * sorted by name.
     */
    public List<WinesModel> getWineListSubCategorySize(String tableName,
                                                       String filterColumn, String filterValue, boolean greaterThan,
                                                       String[] columnToFilter) {
        open();
        List<WinesModel> list = new ArrayList<WinesModel>();
        tableName = String.format("wines_%s", tableName);
        String where = greaterThan ? filterColumn + " < ?" : filterColumn
                + " > ?";
        String[] whereArgs = {filterValue};
        try {
            Cursor c = database.query(true, tableName,
                    columnToFilter, where, whereArgs, null, null, "name ASC",
                    null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    WinesModel cpmtModel = cursorToSubCategoryWineListModel(c);
                    list.add(cpmtModel);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * @param searchQuery
     * @return wine search query
     */
    private String getSearchQuery(String searchQuery, String wineTable) {
        // Builds one bracketed OR group per whitespace-separated term and joins the groups with
        // AND, so a row must match every term in at least one column. Each term is quote-escaped
        // and tested with LIKE '%term%' on name, vintage, region, sub_region and varietal_name. An
        // accent-stripped copy is tested on the two _normalize columns, so "rose" finds a name
        // stored as "Rosé". A % or _ inside a term keeps its LIKE meaning. searchQuery must be
        // non-null, and a blank one gives a single term "" whose '%%' patterns match any non-null
        // value.
        String searchedString = searchQuery.trim();
        String[] strArray = searchedString.split("\\s+");
        String query = "";
        for (int i = 0; i < strArray.length; i++) {
            String term = escapeSqlLiteral(strArray[i]);
            query = query
                    + " (("
                    + wineTable
                    + ".name like '%"
                    + term
                    + "%') or ("
                    + wineTable
                    + ".vintage like '%"
                    + term
                    + "%') or ("
                    + wineTable
                    + ".region like '%"
                    + term
                    + "%') or ("
                    + wineTable
                    + ".sub_region like '%"
                    + term
                    + "%') or ("
                    + wineTable
                    + ".varietal_name like '%"
                    + term
                    + "%') or ("
                    + wineTable
                    + ".name_normalize like '%"
                    + deAccent(term)
                    + "%' ) or ( "
                    + wineTable
                    + ".varietal_name_normalize like '%"
                    + deAccent(term)
                    + "%' ))";

            // Puts AND between groups but not after the last one, so "a b" gives (group for a) AND
            // (group for b).
            if (i == strArray.length - 1) {
            } else {
                query = query + AND_QUERY;
            }
        }
        return query;
    }

    /**
     * Search-screen query. The search text becomes the WHERE through getSearchQuery, and the
     * RefineModel supplies an extra attribute condition and a category index. Indexes 3 and 4 join
     * the badge or pairing tables. Every other index, including 5 and 6, queries wines_<tableName>
     * alone, and 5 and 6 add a size condition. Rows are read by cursorToSubCategoryWineListModel,
     * so every base select lists the gallery columns in their fixed order. Without a RefineModel
     * the index is 0 and no attribute condition is added.
     */
    public List<WinesModel> getWineListAfterSearch(String tableName,
                                                   String searchItem, RefineModel refineModel, String sortByColumnName) {

        int type = 0;

        String searchQuery = "";

        if (refineModel != null) {
            searchQuery = refineModel.getAttributeQuery();
            type = refineModel.getCurrentCategoryIndex();
        }

        open();
        String selectQuery = "";
        List<WinesModel> list = new ArrayList<WinesModel>();
        // The raw location suffix is kept because the relation and badge table names are built
        // from it, not from the prefixed wines_ name.
        String locationId = tableName;
        tableName = String.format("wines_%s", tableName);
        String searchQueryBuilder = getSearchQuery(searchItem, tableName);

        // The trailing And is removed before the switch appends a size condition, so the text
        // never reaches the form "... And AND size ...".
        if (!CommonUtils.isEmptyTextOrNull(searchQuery)) {
            String query = "";
            if (searchQuery.split("\\s+")[searchQuery.split("\\s+").length - 1]
                    .equalsIgnoreCase("And")) {
                String[] wordList = searchQuery.split("\\s+");
                for (int i = 0; i < wordList.length - 1; i++) {
                    query += wordList[i] + " ";
                }
            }
            if (!"".equalsIgnoreCase(query))
                searchQuery = query;
        }
        String pairingtablename = String.format("wine_pairing_relation_%s",
                locationId);

        tableName = String.format("wines_%s", locationId);
        StringBuilder allwineColumn = new StringBuilder();
        for (int i = 0; i < allWineColumns().length; i++) {
            allwineColumn.append(tableName + "." + allWineColumns()[i]);
            if (i == allWineColumns().length - 1) {

            } else
                allwineColumn.append(",");
        }
        String galleryWineColumns = tableName + ".id," + tableName + ".instance_state," + tableName + ".name," + tableName + ".vintage," + tableName + ".size," + tableName + ".varietal_name," +
                tableName + ".country," + tableName + ".region," + tableName + ".sub_region," + tableName + ".image_url," + tableName + ".bottle_price," + tableName + ".location_id," + tableName + ".flavor,"
                + tableName + ".genome_id," + tableName + ".tasting_notes";

        // For 5 and 6 only searchQuery changes inside the switch; their base select is set after
        // it.
        switch (type) {
            case LARGE_FORMAT_LIST:
                // With an empty attribute query this gives " AND size = 1500 ", which starts with
                // AND_QUERY, so the check after the switch appends it without a second AND.
                searchQuery = searchQuery
                        + AND_QUERY + "size = 1500 ";
                break;
            case HALF_BOOTLE_LIST:
                searchQuery = searchQuery
                        + AND_QUERY + "size < 750 ";
                break;
            case BADGE_LIST:
                String pairingbadgestablename = String.format(
                        "wine_badge_relation_%s",
                        locationId);
                // pairingbadgestableid is the wine's id. pairingbadgestable_badge_id holds the
                // relation's id column, which addBadgesList fills with the wine id, and
                // pairingbadgestable_wine_id holds the relation's badge_id column. The joins
                // therefore link wine to relation by wine id, then relation to badge by badge id.
                String pairingbadgestableid = tableName + ".id";
                String badgestable_name = String.format("badges_%s",
                        locationId);
                String badges_badge_id = badgestable_name + ".badge_id";
                String badges_name = badgestable_name + ".name";
                String pairingbadgestable_badge_id = pairingbadgestablename
                        + ".id";
                String pairingbadgestable_wine_id = pairingbadgestablename
                        + ".badge_id";

                // badgeName becomes a 16th column, which the gallery reader ignores because it
                // reads only indexes 0 to 14. Wines without the '90 Pt. Club' badge are left out.
                if (!CommonUtils.isEmptyTextOrNull(searchQueryBuilder))
                    selectQuery = "SELECT DISTINCT " + galleryWineColumns + "," + badges_name + " AS badgeName FROM " + tableName + JOIN_QUERY
                            + pairingbadgestablename + ON_QUERY
                            + pairingbadgestableid + " = "
                            + pairingbadgestable_badge_id + JOIN_QUERY
                            + badgestable_name + ON_QUERY
                            + pairingbadgestable_wine_id + " = "
                            + badges_badge_id + " WHERE " + badges_name
                            + " = '90 Pt. Club' AND" + searchQueryBuilder;
                else {
                    selectQuery = "SELECT DISTINCT " + galleryWineColumns + "," + badges_name + " AS badgeName FROM " + tableName + JOIN_QUERY
                            + pairingbadgestablename + ON_QUERY
                            + pairingbadgestableid + " = "
                            + pairingbadgestable_badge_id + JOIN_QUERY
                            + badgestable_name + ON_QUERY
                            + pairingbadgestable_wine_id + " = "
                            + badges_badge_id + " WHERE " + badges_name
                            + " = '90 Pt. Club' ";
                }
                break;

            case FOOD_PAIRING_LIST:
                // The inner join keeps only wines with at least one pairing row, and DISTINCT over
                // the gallery columns collapses a wine with several pairings into one row.
                if (!CommonUtils.isEmptyTextOrNull(searchQueryBuilder)) {
                    selectQuery = "SELECT DISTINCT " + galleryWineColumns + " from " + tableName + " JOIN " + pairingtablename + " ON " + tableName + ".id = " + pairingtablename + ".wine_id" + WHERE_QUERY + searchQueryBuilder;
                } else {
                    selectQuery = "SELECT DISTINCT " + galleryWineColumns + " from " + tableName + " JOIN " + pairingtablename + " ON " + tableName + ".id = " + pairingtablename + ".wine_id";
                }
        }

        // Every category other than 3 and 4 sets selectQuery here. getSearchQuery always returns
        // at least one group, so the WHERE is never left empty.
        if (!(type == BADGE_LIST || type == FOOD_PAIRING_LIST)) {
            selectQuery = "SELECT DISTINCT " + galleryWineColumns + " FROM " + tableName + WHERE_QUERY + searchQueryBuilder;
        }

        // Worked case with category 5. The attribute query "flavor = 'Bold' AND" becomes "flavor =
        // 'Bold' " after the strip, then "flavor = 'Bold'  AND size < 750 " in the switch. That
        // text does not start with AND_QUERY, so another AND is put in front of it. With no
        // attribute query, the size text already starts with AND_QUERY and is appended as is.
        if (!CommonUtils.isEmptyTextOrNull(searchQuery)) {
            if ((type == HALF_BOOTLE_LIST || type == LARGE_FORMAT_LIST) && searchQuery.startsWith(AND_QUERY))
                selectQuery += searchQuery;
            else
                selectQuery += AND_QUERY + searchQuery;
        }
        // An empty sortByColumnName falls back to the table-qualified name in ascending order; any
        // other value is used verbatim as the ORDER BY text.
        selectQuery = selectQuery
                + " order by "
                + ("".equalsIgnoreCase(sortByColumnName) ? tableName + ".name ASC" : sortByColumnName);

        queryWineArrayModel(selectQuery, list, true);

        return list;
    }

    /**
     * Distinct values of one column, optionally narrowed by a raw WHERE fragment and sorted by
     * that column; null values stay in the list. An IllegalStateException from the cursor is
     * logged and absorbed like a SQL error, and the values read so far are returned.
     */
    public List<String> getRefineCategoryItem(String tableName, String filters,
                                              String column) {
        open();
        String selectQuery = "";
        List<String> list = new ArrayList<String>();
        tableName = String.format("wines_%s", tableName);
        selectQuery = "SELECT DISTINCT " + column + " FROM " + tableName;
        if (!"".equalsIgnoreCase(filters))
            selectQuery += WHERE_QUERY + filters;

        selectQuery = selectQuery + " ORDER BY " + column;
        try {
            Cursor c = database.rawQuery(selectQuery, null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        } catch (IllegalStateException e) {
            Log.e("ERROR", "an illegal state exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * Distinct values of one wines column, limited to wines that have rows in the pairing
     * relation. The column is table-qualified and aliased back to its plain name because both
     * tables are in the FROM, and filters may refer to columns of either table.
     */
    public List<String> getRefineCategoryFoodPairingItem(String tableName,
                                                         String filters, String column) {
        open();
        List<String> list = new ArrayList<String>();
        String pairingtablename = String.format("wine_pairing_relation_%s",
                tableName);
        tableName = String.format("wines_%s", tableName);
        String selectQuery = "SELECT DISTINCT " + tableName + "." + column
                + " as " + column + " FROM " + tableName + JOIN_QUERY
                + pairingtablename + ON_QUERY + tableName + ".id = "
                + pairingtablename + ".wine_id";
        if (!"".equalsIgnoreCase(filters))
            selectQuery += WHERE_QUERY + filters;
        selectQuery += " order by " + tableName + "." + column;
        try {
            Cursor c = database.rawQuery(selectQuery, null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * Returns, sorted by name, every wine linked to the badge named '90 Pt. Club', read in the
     * gallery column order. Because both joins are inner joins, wines with no relation row or
     * without that badge are absent.
     */
    public List<WinesModel> getWineListSubCategoryBadges(String tableName) {
        open();
        List<WinesModel> list = new ArrayList<WinesModel>();
        String locationId = tableName;
        tableName = String.format("wines_%s", tableName);
        String pairingtablename = String.format("wine_badge_relation_%s",
                locationId);
        String pairingtableid = tableName + ".id";
        String badgestable_name = String.format("badges_%s",
                locationId);
        String badges_badge_id = badgestable_name + ".badge_id";
        String badges_name = badgestable_name + ".name";
        // pairingtable_badge_id is the relation's id column, which stores the wine id, and
        // pairingtable_wine_id is its badge_id column; the joins below use them in that sense.
        String pairingtable_badge_id = pairingtablename + ".id";
        String pairingtable_wine_id = pairingtablename + ".badge_id";

        String galleryWineColumns = tableName + ".id," + tableName + ".instance_state," + tableName + ".name," + tableName + ".vintage," + tableName + ".size," + tableName + ".varietal_name," +
                tableName + ".country," + tableName + ".region," + tableName + ".sub_region," + tableName + ".image_url," + tableName + ".bottle_price," + tableName + ".location_id," + tableName + ".flavor,"
                + tableName + ".genome_id," + tableName + ".tasting_notes";

        String selectQuery = "SELECT DISTINCT " + galleryWineColumns + " FROM " + tableName + JOIN_QUERY + pairingtablename
                + ON_QUERY + pairingtableid + " = " + pairingtable_badge_id
                + JOIN_QUERY + badgestable_name + ON_QUERY
                + pairingtable_wine_id + " = " + badges_badge_id
                + WHERE_QUERY + badges_name + " = '90 Pt. Club' ";
        try {
            selectQuery = selectQuery + " ORDER BY " + tableName + ".name ASC";
            Cursor c = database.rawQuery(selectQuery, null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {

                    WinesModel cpmtModel = cursorToSubCategoryWineListModel(c);
                    list.add(cpmtModel);

                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;

    }

    /**
     * Looks up one wine by primary key with the id bound as an argument. When no row matches, or a
     * SQLException is caught, a new empty WinesModel is returned rather than null.
     */
    public WinesModel getWine(String wineID, String tableName) {
        open();
        WinesModel model = new WinesModel();
        tableName = String.format("wines_%s", tableName);
        try {
            String query = "SELECT * FROM " + tableName + " WHERE id = ?";
            Cursor c = database.rawQuery(query, new String[]{wineID});
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    model = cursorToWineListModel(c);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return model;
    }

    /**
     * Like getWine, but matched on genome_id, which the created table does not declare unique. If
     * several wines share a genome id, the loop keeps the last row read.
     */
    public WinesModel getWineByGenomeId(String genomeWineId, String tableName) {
        WinesModel model = new WinesModel();
        open();
        tableName = String.format("wines_%s", tableName);
        try {
            String query = "SELECT * FROM " + tableName + " WHERE "
                    + ("genome_id") + " = ?";
            Cursor c = database.rawQuery(query, new String[]{genomeWineId});
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    model = cursorToWineListModel(c);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return model;
    }

    /**
     * Distinct pairing names from the location's pairing relation, sorted ascending. An empty
     * wineId returns the names for all wines; queryArgs then stays null, so rawQuery binds
     * nothing.
     */
    public List<String> getWineListFoodPairing(String tableName, String wineId) {
        open();
        List<String> list = new ArrayList<String>();
        String temPtableName = String.format("wine_pairing_relation_%s",
                tableName);
        String query = "";
        String[] queryArgs = null;
        if (!CommonUtils.isEmptyTextOrNull(wineId)) {
            query = "SELECT DISTINCT pairing_name"
                    + " FROM " + temPtableName
                    + WHERE_QUERY
                    + "wine_id = ?";
            queryArgs = new String[]{wineId};
        } else
            query = "SELECT DISTINCT pairing_name"
                    + " FROM " + temPtableName;
        try {
            query += " ORDER BY pairing_name ASC";
            Cursor c = database.rawQuery(query, queryArgs);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * Runs a raw filter over wines joined to their pairing rows, after turning each quoted literal
     * in the filter into a bound argument. The projection is allWineColumns without table
     * prefixes, which resolves because the pairing relation has no columns with those names.
     * DISTINCT collapses a wine with several pairings into one row, and sortColumnName is passed
     * as the ORDER BY.
     */
    public List<WinesModel> getRefineWineListFoodPairing(String tableName,
                                                         String filters, String sortColumnName) {
        open();
        List<WinesModel> list = new ArrayList<WinesModel>();
        String pairingtable = String.format("wine_pairing_relation_%s",
                tableName);
        tableName = String.format("wines_%s", tableName);

        String query = "";
        if (filters.split("\\s+")[filters.split("\\s+").length - 1]
                .equalsIgnoreCase("And")) {
            String[] wordList = filters.split("\\s+");
            for (int i = 0; i < wordList.length - 1; i++) {
                query += wordList[i] + " ";
            }
        }
        if (!CommonUtils.isEmptyTextOrNull(query))
            filters = query;
        String[] args;
        // substringsBetween pairs the quotes in order: "region = 'A' AND flavor = 'B' " gives args
        // [A, B], and the replacement below turns the filter into "region = ? AND flavor = ? "
        // with the arguments in the same order. It returns null when the filter has no quoted
        // parts, hence the empty array.
        args = StringUtils.substringsBetween(filters, "'", "'");
        if (args == null)
            args = new String[0];

        List<String> searchList = new ArrayList<String>();
        List<String> replacementList = new ArrayList<String>();

        for (int i = 0; i < args.length; i++) {
            searchList.add("'" + args[i] + "'");
            replacementList.add("?");
        }

        // replaceEach swaps each whole quoted literal, quotes included, for ?. A literal that
        // appears twice is also listed twice in args, so the number of placeholders still matches
        // the number of arguments.
        String WHERE_CLAUSE = StringUtils.replaceEach(filters, searchList.toArray(new String[searchList.size()]), replacementList.toArray(new String[replacementList.size()]));
        try {
            Cursor c = database
                    .query(true, tableName + JOIN_QUERY + pairingtable + ON_QUERY
                                    + tableName + ".id = " + pairingtable + ".wine_id",
                            allWineColumns(),
                            TextUtils.isEmpty(WHERE_CLAUSE) ? null : WHERE_CLAUSE, args, null, null,
                            sortColumnName, null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    WinesModel cpmtModel = cursorToWineListModel(c);
                    list.add(cpmtModel);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;

    }

    /**
     * Whole rows of the wines whose id appears in the pairing relation under pairingName; the IN
     * subquery yields each wine once even when relation rows repeat. pairingName is inlined after
     * escapeSqlLiteral, so a'b becomes 'a''b'. sortColumnName is prefixed with the wines table
     * name.
     */
    public List<WinesModel> getSubCategoryWineListFoodPairing(String tableName,
                                                              String pairingName, String sortColumnName) {
        open();
        List<WinesModel> list = new ArrayList<WinesModel>();
        String pairingtable = String.format("wine_pairing_relation_%s",
                tableName);
        tableName = String.format("wines_%s", tableName);
        String pairingtableid = tableName + ".id";
        String pairingtable_wine_id = pairingtable + ".wine_id";
        String pairingtable_pairing_name = pairingtable + ".pairing_name";
        String selectQuery = SELECT_DISTICT_ALL_QUERY + tableName + WHERE_QUERY
                + pairingtableid + " IN ( SELECT " + pairingtable_wine_id
                + " FROM " + pairingtable + WHERE_QUERY + pairingtable_pairing_name
                + " = '" + escapeSqlLiteral(pairingName) + "') ORDER BY " + tableName + "."
                + sortColumnName;
        queryWineArrayModel(selectQuery, list, false);
        return list;
    }

    /**
     * Wines paired with pairingName, narrowed by flags and a raw filter. With andedColumn or
     * is90Listed, wines are also joined to their badges and gain a badgeName column, so a wine
     * appears once per badge and wines without badges drop out. Otherwise the plain IN-subquery
     * select is used. filterQueryStr must be non-null; sort is optional and used verbatim.
     */
    public List<WinesModel> getRefineSubCategoryWineListFoodPairing(
            String tableName, String pairingName, boolean withGlass,
            boolean is90Listed, boolean isSize1500, boolean isBelow750,
            String whereParam, boolean andedColumn, String filterQueryStr,
            String sort) {

        open();
        List<WinesModel> list = new ArrayList<WinesModel>();
        String locationId = tableName;
        tableName = String.format("wines_%s", tableName);
        String pairingtable = String.format("wine_pairing_relation_%s",
                locationId);
        String pairingtableid = tableName + ".id";
        String pairingtable_wine_id = pairingtable + ".wine_id";
        String pairingtable_pairing_name = pairingtable + ".pairing_name";

        String pairingbadgestablename = String.format("wine_badge_relation_%s",
                locationId);
        String pairingbadgestableid = tableName + ".id";
        String badgestable_name = String.format("badges_%s",
                locationId);
        String badges_badge_id = badgestable_name + ".badge_id";
        String badges_name = badgestable_name + ".name";
        String pairingbadgestable_badge_id = pairingbadgestablename + ".id";
        String pairingbadgestable_wine_id = pairingbadgestablename + ".badge_id";

        String selectQuery;
        if (andedColumn || is90Listed) {
            selectQuery = "SELECT DISTINCT " + tableName + ".*,"
                    + badges_name + " AS badgeName FROM " + tableName
                    + JOIN_QUERY + pairingbadgestablename + ON_QUERY
                    + pairingbadgestableid + " = " + pairingbadgestable_badge_id
                    + JOIN_QUERY + badgestable_name + ON_QUERY
                    + pairingbadgestable_wine_id + " = " + badges_badge_id
                    + WHERE_QUERY + pairingbadgestableid + " IN ( SELECT "
                    + pairingtable_wine_id + " FROM " + pairingtable
                    + WHERE_QUERY + pairingtable_pairing_name + " = '" + escapeSqlLiteral(pairingName)
                    + "')";
        } else {
            selectQuery = SELECT_DISTICT_ALL_QUERY + tableName
                    + WHERE_QUERY + pairingtableid + " IN ( SELECT "
                    + pairingtable_wine_id + " FROM " + pairingtable
                    + WHERE_QUERY + pairingtable_pairing_name + " = '" + escapeSqlLiteral(pairingName)
                    + "')";
        }

        // is90Listed always selects the badge join above, so badges_name is available here.
        if (is90Listed)
            selectQuery += AND_QUERY + badges_name + " = '90 Pt. Club'";
        // Size flags: both set give size = 1500 OR size < 750 in brackets, isSize1500 alone gives
        // size = 1500, isBelow750 alone gives size < 750, and neither adds nothing.
        if (isSize1500 && !isBelow750)
            selectQuery += " AND size = 1500";
        if (isBelow750 && isSize1500)
            selectQuery += " AND (size = 1500 OR size < 750)";
        else if (isBelow750)
            selectQuery += " AND size < 750";

        // withGlass keeps only wines whose glass_price is not zero.
        if (withGlass)
            selectQuery += " AND glass_price != 0";

        // Same trailing-And removal as the other filter strings, done before the string is joined
        // onto the query with AND.
        String query = "";
        if (filterQueryStr.split("\\s+")[filterQueryStr.split("\\s+").length - 1]
                .equalsIgnoreCase("And")) {
            String[] wordList = filterQueryStr.split("\\s+");
            for (int i = 0; i < wordList.length - 1; i++) {
                query += wordList[i] + " ";
            }
        }
        if (!"".equalsIgnoreCase(query))
            filterQueryStr = query;

        if (!"".equalsIgnoreCase(filterQueryStr))
            selectQuery += " AND " + filterQueryStr;
        if (!CommonUtils.isEmptyTextOrNull(sort))
            selectQuery += " ORDER BY " + sort;

        queryWineArrayModel(selectQuery, list, false);

        return list;
    }


    /**
     * Picks one random wine, other than id, from wines_<column> that shares the given varietal,
     * vintage and region or sub-region, each condition added only when its value is present. Its
     * bottle price must also fall in a band derived from winePrice. Every value is bound as an
     * argument. An empty WinesModel is returned when nothing matches or any exception is caught.
     */
    public WinesModel getRelatedWineCategory(String id, String varietalName,
                                             String originalVintage, String region, String subRegion, int winePrice,
                                             String column, int count) {


        String tableName = String.format("wines_%s", column);
        if (!CommonUtils.isEmptyTextOrNull(subRegion)) {
            // Apostrophes are removed from subRegion before it is bound, so the comparison uses
            // the value without them.
            int index = subRegion.indexOf('\'');
            if (index != -1)
                subRegion = subRegion.replace("'", "");
        }
        WinesModel model = new WinesModel();
        try {
            StringBuilder whereClauseCondition = new StringBuilder();
            List<String> listWhereArgs = new ArrayList<>();

            whereClauseCondition.append("id != ? ");
            listWhereArgs.add(id);
            if (!CommonUtils.isEmptyTextOrNull(varietalName)) {
                whereClauseCondition.append(" AND varietal_name = ? ");
                listWhereArgs.add(varietalName);
            }
            if (!CommonUtils.isEmptyTextOrNull(originalVintage)) {
                whereClauseCondition.append(" AND vintage = ? ");
                listWhereArgs.add(originalVintage);
            }
            // Worked cases: region R with sub-region S gives region = R OR sub_region = S; only S
            // gives region = S OR sub_region = S; only R gives region = R OR sub_region = R.
            if (!CommonUtils.isEmptyTextOrNull(region)
                    || !CommonUtils.isEmptyTextOrNull(subRegion)) {
                whereClauseCondition
                        .append(" AND (region = ? ")
                        .append(" OR sub_region = ?)");
                listWhereArgs.add(CommonUtils.isEmptyTextOrNull(region) ? subRegion : region);
                listWhereArgs.add(CommonUtils.isEmptyTextOrNull(subRegion) ? region : subRegion);
            }
            // count 0 selects the lower band and any other value the upper band. For winePrice 100
            // that is between 100 and 130.0, or between 131.0 and 150.0. The bounds are passed as
            // strings such as "130.0".
            if (count == 0) {
                whereClauseCondition.append(" AND bottle_price between ? AND  ?");
                listWhereArgs.add("" + winePrice);
                listWhereArgs.add(winePrice * 1.3 + "");
            } else {
                whereClauseCondition.append(" AND bottle_price between ? AND  ?");
                listWhereArgs.add(winePrice * 1.31 + "");
                listWhereArgs.add(winePrice * 1.5 + "");
            }

            String whereClause = whereClauseCondition.toString();
            String[] selectionArgs = listWhereArgs
                    .toArray(new String[listWhereArgs.size()]);

            open();
            // Ordering by random() with a limit of "1" returns one random row from the matches.
            Cursor c = database.query(true, tableName, new String[]{"*"},
                    whereClause, selectionArgs, null, null,
                    "random()", "1");
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    model = cursorToWineListModel(c);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        } catch (Exception e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return model;
    }


    private WinesModel getRelatedWineCategory(String column1,
                                              int count, int flag, String id) {
        open();
        WinesModel model = new WinesModel();
        String WHERE_CLAUSE = "";
        try {
            if (count == 0) {
                WHERE_CLAUSE = column1 + " between " + flag + " and "
                        + (flag * 1.3);
            } else {
                WHERE_CLAUSE = column1 + " between " + (flag * 1.31) + " and "
                        + (flag * 1.5);
            }
            WHERE_CLAUSE += id;
            Cursor c = database.rawQuery(WHERE_CLAUSE, null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    model = cursorToWineListModel(c);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return model;
    }

    /**
     * Applies a raw refine filter, an optional size name and optional search text to
     * wines_<tableName>. The base condition id IS NOT NULL lets each later condition start with
     * AND whether or not earlier ones were added. sizeName "half" adds size < 750 and "large" adds
     * size = 1500, both case-insensitive; other values add nothing. refineFilterQueryStr must be
     * non-null.
     */
    public List<WinesModel> getWineListAfterRefine(String tableName,
                                                   String refineFilterQueryStr, String sizeName, String sort, String search) {
        open();
        String selectQuery = "";
        List<WinesModel> list = new ArrayList<WinesModel>();

        String query = "";
        if (refineFilterQueryStr.split("\\s+")[refineFilterQueryStr
                .split("\\s+").length - 1].equalsIgnoreCase("And")) {
            String[] wordList = refineFilterQueryStr.split("\\s+");
            for (int i = 0; i < wordList.length - 1; i++) {
                query += wordList[i] + " ";
            }
        }

        if (!"".equalsIgnoreCase(query)) {
            refineFilterQueryStr = query;
        }

        tableName = String.format("wines_%s", tableName);
        selectQuery = SELECT_DISTICT_ALL_QUERY + tableName + WHERE_QUERY
                + "id IS NOT NULL ";
        if (!CommonUtils.isEmptyTextOrNull(refineFilterQueryStr))
            selectQuery += AND_QUERY + refineFilterQueryStr;

        if ("half".equalsIgnoreCase(sizeName)) {
            selectQuery += AND_QUERY + "size < 750 ";
        } else if ("large".equalsIgnoreCase(sizeName)) {
            selectQuery += AND_QUERY + "size = 1500 ";
        }

        if (!CommonUtils.isEmptyTextOrNull(search)) {
            selectQuery += AND_QUERY + getSearchQuery(search, tableName);
        }

        // A sort without " ASC" is placed after name ASC, so "bottle_price DESC" gives ORDER BY
        // name ASC, bottle_price DESC, while "bottle_price ASC" is used alone.
        if (sort == null || (!sort.contains(" ASC")))
            selectQuery = selectQuery + " ORDER BY name ASC, " + sort;
        else
            selectQuery = selectQuery + " ORDER BY " + sort;
        queryWineArrayModel(selectQuery, list, false);
        return list;
    }


    /**
     * Flag-driven variant. With andedColumn or is90Listed, wines are joined to their badges and
     * gain the badgeName column; otherwise the base is WHERE id IS NOT NULL. The join form has no
     * WHERE, so each AND condition appended below extends the ON condition of the badge join.
     * search must be non-null because getSearchQuery is always called, and an empty sort means no
     * ORDER BY.
     */
    public List<WinesModel> getWineListAfterRefine(String tableName,
                                                   boolean withGlass, boolean is90Listed, boolean isSize1500,
                                                   boolean isBelow750, String columnValue,
                                                   boolean andedColumn, String filterColumn,
                                                   String filterValue, String refineFilterQueryStr,
                                                   String sort, String search) {
        open();
        String selectQuery = "";
        List<WinesModel> list = new ArrayList<WinesModel>();

        String query = "";
        if (refineFilterQueryStr.split("\\s+")[refineFilterQueryStr
                .split("\\s+").length - 1].equalsIgnoreCase("And")) {
            String[] wordList = refineFilterQueryStr.split("\\s+");
            for (int i = 0; i < wordList.length - 1; i++) {
                query += wordList[i] + " ";
            }
        }

        if (!"".equalsIgnoreCase(query)) {
            refineFilterQueryStr = query;
        }

        String locationId = tableName;
        tableName = String.format("wines_%s", tableName);

        String pairingbadgestablename = String.format("wine_badge_relation_%s",
                locationId);
        String pairingbadgestableid = tableName + ".id";
        String badgestable_name = String.format("badges_%s",
                locationId);
        String badges_badge_id = badgestable_name + ".badge_id";
        String badges_name = badgestable_name + ".name";
        String pairingbadgestable_badge_id = pairingbadgestablename + ".id";
        String pairingbadgestable_wine_id = pairingbadgestablename + ".badge_id";

        if (andedColumn || is90Listed) {
            selectQuery = "SELECT DISTINCT " + tableName + ".*, " + badges_name + " AS badgeName FROM " + tableName
                    + JOIN_QUERY + pairingbadgestablename + ON_QUERY
                    + pairingbadgestableid + " = " + pairingbadgestable_badge_id
                    + JOIN_QUERY + badgestable_name + ON_QUERY + pairingbadgestable_wine_id + " = " + badges_badge_id;
        } else {
            selectQuery = SELECT_DISTICT_ALL_QUERY + tableName + WHERE_QUERY
                    + "id IS NOT NULL ";
        }
        if (is90Listed)
            selectQuery += AND_QUERY + badges_name + " = '90 Pt. Club'";
        if (isSize1500)
            selectQuery += AND_QUERY + "size = 1500";
        if (isBelow750 && isSize1500)
            selectQuery += " OR size < 750";
        else if (isBelow750)
            selectQuery += AND_QUERY + "size < 750";

        if (withGlass)
            selectQuery += AND_QUERY + "glass_price != 0";

        // Both filterColumn and filterValue must be present. LARGE, HALF and 90 POINT CLUB map to
        // fixed conditions, and the last of these uses the badgeName alias that only the badge
        // join select defines. Any other value is appended unquoted after filterColumn =, so a
        // text value must arrive with its own quotes.
        if (!CommonUtils.isEmptyTextOrNull(filterColumn) && !CommonUtils.isEmptyTextOrNull(filterValue)) {
            if ("LARGE".equalsIgnoreCase(filterValue))
                selectQuery += AND_QUERY + "size > 750";
            else if ("HALF".equalsIgnoreCase(filterValue))
                selectQuery += AND_QUERY + "size < 750";
            else if ("90 POINT CLUB"
                    .equalsIgnoreCase(filterValue))
                selectQuery += AND_QUERY + " badgeName = '90 Pt. Club'";
            else
                selectQuery += AND_QUERY + filterColumn + " = " + filterValue;
        }

        if (!CommonUtils.isEmptyTextOrNull(refineFilterQueryStr))
            selectQuery += AND_QUERY + refineFilterQueryStr;

        // The search groups come after all other conditions, and sort is qualified with the wines
        // table name.
        String searchQuery = getSearchQuery(search, tableName);
        if (!CommonUtils.isEmptyTextOrNull(searchQuery)) {
            selectQuery += AND_QUERY + searchQuery;
        }

        if (!"".equalsIgnoreCase(sort))
            selectQuery += " ORDER BY " + tableName + "." + sort;

        queryWineArrayModel(selectQuery, list, false);
        return list;
    }

    /**
     * @param locationId
     * @return boolean if the database exists or not
     */
    public boolean isDatabaseExist(String locationId) {
        // Compares each table name in sqlite_master with wines_<locationId>, ignoring case, and
        // returns true at the first match. Only the wines table is checked, not its companion
        // tables.
        open();
        String tableNamesQuery = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor1 = database.rawQuery(tableNamesQuery, null);
        if (cursor1.moveToFirst()) {
            while (!cursor1.isAfterLast()) {
                if (cursor1.getString(0).equalsIgnoreCase(
                        String.format("wines_%s", locationId))) {
                    close();
                    return true;
                }
                cursor1.moveToNext();
            }
        }
        close();
        return false;

    }

    /**
     * Loads a location's wines only when wines_<locationId> does not exist yet; if it exists, the
     * method returns without inserting, so reloading a location needs deleteList first. An empty
     * wineList creates no tables. Otherwise the wines, badge-relation and pairing tables are
     * created, and badges_<locationId> is created later by addBadgesList.
     */
    public void addWinesToDB(List<WinesModel> wineList, String locationId) {
        open();
        String tableNamesQuery = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor1 = database.rawQuery(tableNamesQuery, null);
        if (cursor1.moveToFirst()) {
            while (!cursor1.isAfterLast()) {
                if (cursor1.getString(0).equalsIgnoreCase(
                        String.format("wines_%s", locationId))) {
                    close();
                    return;
                }
                cursor1.moveToNext();
            }
        }
        if (!wineList.isEmpty()) {
            // This column order is what SELECT * returns and what cursorToWineListModel reads by
            // position; allWineColumns follows it for the first 17 columns, so adding or moving a
            // column shifts those reads.
            String wineTableCreationQuery = "create table IF NOT EXISTS "
                    + String.format("wines_%s", locationId) + "("
                    + "id integer primary key, "
                    + "instance_state text, "
                    + "location_id text, "
                    + "name text, " + "vintage"
                    + " text, " + "size integer, "
                    + "varietal_name text, "
                    + "country text, " + "region"
                    + " text, " + "sub_region text, "
                    + "flavor text, "
                    + "tasting_notes text, "
                    + "image_url text, "
                    + "bottle_price double, "
                    + "glass_price double, "
                    + "bottle_sale_price double, "
                    + "glass_sale_price double, "
                    + "name_normalize" + " text, " + "varietal_name_normalize"
                    + " text, " + "genome_id" + " integer);";
            try {
                database.execSQL(wineTableCreationQuery);
            } catch (SQLException e) {
                Log.e("ERROR", "a sql exception was thrown", e);
            }
            String pairingbadgescreation = "create table IF NOT EXISTS "
                    + String.format("wine_badge_relation_%s", locationId) + "("
                    + "id integer, "
                    + "badge_id text );";
            try {
                database.execSQL(pairingbadgescreation);
            } catch (SQLException e) {
                Log.e("ERROR", "a sql exception was thrown", e);
            }
            String pairingcreation = "create table IF NOT EXISTS "
                    + String.format("wine_pairing_relation_%s", locationId)
                    + "(" + "wine_id integer , "
                    + "winePairingCodes text , "
                    + "pairing_name text );";
            try {
                database.execSQL(pairingcreation);
            } catch (SQLException e) {
                Log.e("ERROR", "a sql exception was thrown", e);
            }
            // All wines share one transaction. If putWine throws, endTransaction runs without
            // setTransactionSuccessful, and every insert of this call, including pairing and badge
            // rows, is rolled back.
            database.beginTransaction();
            try {
                for (int i = 0; i < wineList.size(); i++) {
                    putWine(wineList.get(i), locationId);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        close();

    }

    /**
     * Same bound-id lookup as getWine, with the id qualified by the table name. An empty model is
     * returned when nothing matches or a SQLException is caught.
     */
    public WinesModel getWinesDetailByWineId(String mlocationId, String wineId) {
        open();
        WinesModel model = new WinesModel();
        mlocationId = String.format("wines_%s", mlocationId);
        String query = "SELECT * FROM " + mlocationId + " WHERE " + mlocationId
                + ".id = ?";
        try {
            Cursor c = database.rawQuery(query, new String[]{wineId});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                model = cursorToWineListModel(c);
                c.moveToNext();
            }
            c.close();

        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return model;
    }

    /**
     * Writes one wine row plus its pairing and badge rows into the already opened database. Null
     * and out-of-stock wines are skipped entirely. The name is stored again without accents in
     * name_normalize. varietal_name_normalize is set only when a varietal is present; otherwise it
     * stays NULL, and the normalized varietal test in getSearchQuery cannot match that row.
     */
    public void putWine(WinesModel wine, String mTableName) {
        String wineTable = String.format("wines_%s", mTableName);
        if (wine == null) {
            return;
        }
        if (!wine.isOutOfStock()) {
            ContentValues values = new ContentValues();
            values.put("id", wine.getWineID());
            values.put("genome_id", wine.getGenomeWineID());
            values.put("instance_state", wine.getInstanceState());
            values.put("location_id", wine.getLocationID());
            // Pairing rows are inserted while the wine's values are still being built, and badge
            // rows just before the wine row; neither depends on the wine insert succeeding.
            if (wine.getWinePairingCodes() != null
                    && !wine.getWinePairingCodes().isEmpty()) {
                addWinePairingList(wine, mTableName);
            }
            values.put("name", wine.getName());
            values.put("vintage", wine.getVintage());
            values.put("size", wine.getBottleSize());
            values.put("varietal_name", wine.getVarietalName());
            values.put("country", wine.getCountryName());
            values.put("region", wine.getRegionName());
            values.put("sub_region", wine.getSubregionName());
            values.put("flavor", wine.getFlavorName());
            values.put("tasting_notes", wine.getTastingNotes());
            values.put("image_url", wine.getImageUrl());

            values.put("bottle_price", wine.getBottlePrice());
            values.put("glass_price", wine.getGlassPrice());
            values.put("bottle_sale_price", wine.getBottleSalePrice());
            values.put("glass_sale_price", wine.getGlassSalePrice());
            values.put("name_normalize", deAccent(wine.getName()));
            if (!CommonUtils.isEmptyTextOrNull(wine.getVarietalName()))
                values.put("varietal_name_normalize",
                        deAccent(wine.getVarietalName()));
            if (wine.getBadges() != null && !wine.getBadges().isEmpty()) {
                addBadgesList(wine, mTableName);
            }
            try {
                database.insert(wineTable, null, values);
            } catch (SQLException e) {
                Log.e("ERROR", "a sql exception was thrown", e);
            }
        }
    }

    /**
     * @param str cleans special character
     * @return
     */
    private String deAccent(String str) {
        if (str == null)
            return str;
        // NFD splits an accented letter into its base letter plus combining marks, and the pattern
        // then removes the marks, so "Rosé" becomes "Rose". A null input is returned unchanged.
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private String escapeSqlLiteral(String value) {
        if (value == null)
            return value;
        // a'b becomes a''b, which SQL reads back as a'b inside '...'.
        return value.replace("'", "''");
    }

    /**
     * Inserts one row per non-null pairing entry, holding the wine id, the pairing code and the
     * pairing name; null entries are skipped. Like putWine, it uses the database the caller
     * opened.
     */
    private void addWinePairingList(WinesModel wine, String mTableName) {
        String pairingTable = String.format("wine_pairing_relation_%s",
                mTableName);
        List<WinePairingModel> winepairinglist = wine.getWinePairingCodes();
        if (winepairinglist == null || winepairinglist.isEmpty()) {
            return;
        }
        for (int i = 0; i < winepairinglist.size(); i++) {
            if (winepairinglist.get(i) != null) {
                ContentValues pairingVals = new ContentValues();
                pairingVals.put("wine_id", wine.getWineID());
                pairingVals.put("winePairingCodes",
                        winepairinglist.get(i).getWinePairingCode());
                pairingVals.put("pairing_name", winepairinglist.get(i)
                        .getName());
                try {
                    database.insert(pairingTable, null, pairingVals);
                } catch (SQLException e) {
                    Log.e("ERROR", "a sql exception was thrown", e);
                }
            }
        }
    }

    /**
     * Creates badges_<table> if needed, then for each badge writes the badge itself and a relation
     * row that links the wine id to the badge id. badge_id is the primary key, so a badge shared
     * by several wines is stored once: later inserts with the same id are rejected, while their
     * relation rows are still added. putWine checks that the list is non-null before calling this.
     */
    private void addBadgesList(WinesModel wine, String mTableName) {
        List<WineBadgesModel> badgeslist = wine.getBadges();
        if (badgeslist.isEmpty()) {
            return;
        }
        String badgesTable = String.format("badges_%s", mTableName);
        String wineBadges = String.format("wine_badge_relation_%s", mTableName);
        String badgesTableCreationQuery = "create table IF NOT EXISTS "
                + badgesTable + "(" + "badge_id"
                + " text primary key, " + "image_url"
                + " text, " + "name" + " text, "
                + "visible" + " boolean, "
                + "sorts_to_top" + " text);";
        try {
            database.execSQL(badgesTableCreationQuery);
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }

        for (int i = 0; i < badgeslist.size(); i++) {
            ContentValues badges_vals = new ContentValues();
            badges_vals.put("badge_id", badgeslist.get(i)
                    .getBadgeID());
            badges_vals
                    .put("image_url", badgeslist.get(i)
                            .getImageURL());
            badges_vals.put("name", badgeslist.get(i).getName());
            badges_vals.put("visible", badgeslist.get(i)
                    .isVisible());
            badges_vals.put("sorts_to_top", badgeslist.get(i)
                    .isSortsToTop());
            try {
                database.insert(badgesTable, null, badges_vals);
            } catch (SQLException e) {
                Log.e("ERROR", "a sql exception was thrown", e);
            }
            ContentValues pairing_badges_vals = new ContentValues();
            pairing_badges_vals.put("id", wine.getWineID());
            pairing_badges_vals.put("badge_id", badgeslist.get(i)
                    .getBadgeID());
            try {
                database.insert(wineBadges, null, pairing_badges_vals);
            } catch (SQLException e) {
                Log.e("ERROR", "a sql exception was thrown", e);
            }

        }
    }

    /**
     * Drops the wines table and its three companion tables for the location, ignoring any that do
     * not exist. A SQLException on one drop skips the drops after it.
     */
    public void deleteList(String tableName) {
        open();
        String table_name = String.format("wines_%s", tableName);
        String table_name_badges = String.format("badges_%s", tableName);
        String table_name_pairing = String.format("wine_pairing_relation_%s",
                tableName);
        String table_name_badges_pairing = String
                .format("wine_badge_relation_%s", tableName);
        try {
            database.execSQL("DROP TABLE IF EXISTS " + table_name);
            database.execSQL("DROP TABLE IF EXISTS " + table_name_badges);
            database.execSQL("DROP TABLE IF EXISTS " + table_name_pairing);
            database.execSQL("DROP TABLE IF EXISTS " + table_name_badges_pairing);
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
    }

    /**
     * Reads every wine in the gallery column order. When shouldMatchWithPairingCodes is set, each
     * wine's pairings are loaded and only wines with at least one pairing are kept; otherwise all
     * wines are returned without pairings.
     */
    public List<WinesModel> getWinesListByWinePairing(String mTableName,
                                                      boolean shouldMatchWithPairingCodes) {
        open();
        String tableName = String.format("wines_%s", mTableName);
        List<WinesModel> winesModel = new ArrayList<>();

        String selectQuery = "SELECT id"
                + ",instance_state,name,vintage,size,varietal_name,country,region,sub_region,image_url,bottle_price,location_id,flavor,genome_id,tasting_notes FROM " + tableName;
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                WinesModel wineModel = cursorToSubCategoryWineListModel(cursor);

                if (shouldMatchWithPairingCodes) {
                    // getInt(0) is the id column. getWinePairing runs its own open() and close()
                    // while this cursor is still open.
                    wineModel.setWinePairingCodes(getWinePairing(mTableName, cursor.getInt(0)));
                    if (wineModel.getWinePairingCodes() != null
                            && !wineModel.getWinePairingCodes().isEmpty())
                        winesModel.add(wineModel);
                } else {
                    winesModel.add(wineModel);
                }

                cursor.moveToNext();
            }
            cursor.close();

        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return winesModel;
    }

    /**
     * Puts the id into the SQL as a number. Unlike the other single-wine lookups, it returns null
     * when a SQLException is caught; when no row matches it returns an empty model.
     */
    public WinesModel getWineDetailsByWineId(String mLocationId, int wineId) {
        open();
        WinesModel model = new WinesModel();
        String query = "SELECT * FROM " + String.format("wines_%s", mLocationId)
                + " WHERE id = " + wineId;
        try {
            Cursor c = database.rawQuery(query, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                model = cursorToWineListModel(c);
                c.moveToNext();
            }
            c.close();
            close();
            return model;
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
            close();
            return null;
        }
    }


    /**
     * Distinct vintages sorted by vintage, with null vintages kept.
     */
    public List<String> getVintageName(String tableName) {
        open();
        List<String> list = new ArrayList<>();
        String column_1 = "vintage";
        String[] columns = new String[1];
        tableName = String.format("wines_%s", tableName);
        columns[0] = column_1;
        try {
            Cursor c = database.query(true, tableName,
                    columns, null, null, null, null, "vintage",
                    null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    public List<String> getWinePrice() {
        open();
        List<String> list = new ArrayList<>();


        close();
        return list;
    }

    /**
     * Distinct flavors in no set order, with nulls kept; getWineSize, getRegionList and
     * getWinePriceList follow the same pattern for their columns.
     */
    public List<String> getWineFlavors(String tableName) {
        open();
        List<String> list = new ArrayList<>();
        String column_1 = "flavor";
        String[] columns = new String[1];
        tableName = String.format("wines_%s", tableName);
        columns[0] = column_1;
        try {
            Cursor c = database.query(true, tableName,
                    columns, null, null, null, null, null,
                    null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * size is an integer column, so getString returns each value in text form.
     */
    public List<String> getWineSize(String tableName) {
        open();
        List<String> list = new ArrayList<>();
        String column_1 = "size";
        String[] columns = new String[1];
        tableName = String.format("wines_%s", tableName);
        columns[0] = column_1;
        try {
            Cursor c = database.query(true, tableName,
                    columns, null, null, null, null, null,
                    null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    public List<String> getRegionList(String tableName) {
        open();
        List<String> list = new ArrayList<>();
        String column_1 = "region";
        String[] columns = new String[1];
        tableName = String.format("wines_%s", tableName);
        columns[0] = column_1;
        try {
            Cursor c = database.query(true, tableName,
                    columns, null, null, null, null, null,
                    null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * bottle_price is a double column, and getString returns the text form of each distinct price.
     */
    public List<String> getWinePriceList(String tableName) {
        open();
        List<String> list = new ArrayList<>();
        String column_1 = "bottle_price";
        String[] columns = new String[1];
        tableName = String.format("wines_%s", tableName);
        columns[0] = column_1;
        try {
            Cursor c = database.query(true, tableName,
                    columns, null, null, null, null, null,
                    null);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return list;
    }

    /**
     * Positions come from the WineDetailsByWineId ordinals, so the cursor's column order must
     * match that enum's order; its callers pass SELECT * rows or the allWineColumns projection.
     * After the fields are read, pairings and badges are loaded using the row's own location_id as
     * the table suffix. Each of those lookups opens and closes the database again.
     */
    private WinesModel cursorToWineListModel(Cursor cursor) {
        WinesModel wineModel = new WinesModel();
        wineModel.setWineID(cursor.getInt(WineDetailsByWineId.WINE_ID
                .ordinal()));
        wineModel.setInstanceState(cursor.getString(WineDetailsByWineId.INSTANCE_STATE
                .ordinal()));
        wineModel.setLocationID(cursor.getString(WineDetailsByWineId.LOCATION_ID
                .ordinal()));
        wineModel.setName(cursor.getString(WineDetailsByWineId.NAME.ordinal()));
        wineModel.setVintage(cursor.getString(WineDetailsByWineId.VINTAGE
                .ordinal()));
        wineModel.setBottleSize(cursor.getInt(WineDetailsByWineId.BOTTLE_SIZE
                .ordinal()));
        wineModel.setVarietalName(cursor.getString(WineDetailsByWineId.VARIENTAL_NAME
                .ordinal()));
        wineModel.setCountryName(cursor.getString(WineDetailsByWineId.COUNTRY_NAME
                .ordinal()));
        wineModel.setRegionName(cursor.getString(WineDetailsByWineId.REGION_NAME
                .ordinal()));
        wineModel.setSubregionName(cursor.getString(WineDetailsByWineId.SUBREGION_NAME
                .ordinal()));
        wineModel.setFlavorName(cursor.getString(WineDetailsByWineId.FLAVOR_NAME
                .ordinal()));
        wineModel.setTastingNotes(cursor.getString(WineDetailsByWineId.TASTING_NOTES
                .ordinal()));
        wineModel.setImageUrl(cursor.getString(WineDetailsByWineId.IMAGE_URL
                .ordinal()));

        wineModel.setBottlePrice(cursor.getDouble(WineDetailsByWineId.BOTTLE_PRICE
                .ordinal()));
        wineModel.setGlassPrice(cursor.getDouble(WineDetailsByWineId.GLASS_PRICE
                .ordinal()));
        wineModel.setBottleSalePrice(cursor.getDouble(WineDetailsByWineId.BOTTLE_SALE_PRICE
                .ordinal()));
        wineModel.setGlassSalePrice(cursor.getDouble(WineDetailsByWineId.GLASS_SALE_PRICE
                .ordinal()));

        int genomeId = 0;
        // genome_id is read only when the cursor has a column of that name; if the read throws,
        // the value stays 0.
        int genomeIdIndex = cursor.getColumnIndex("genome_id");

        if (genomeIdIndex != -1) {
            try {
                genomeId = cursor.getInt(WineDetailsByWineId.GENOME_WINE_ID
                        .ordinal());
            } catch (Exception e) {
                Log.e(this.toString(), "gnomeWineId not available");
            }
        }
        wineModel.setGenomeWineID(genomeId);

        int wine_id = cursor.getInt(WineDetailsByWineId.WINE_ID
                .ordinal());
        String locationId = cursor.getString(WineDetailsByWineId.LOCATION_ID
                .ordinal());
        // A null location_id leaves pairings and badges unset, because no table name can be built.
        if (locationId != null) {
            wineModel.setWinePairingCodes(getWinePairing(locationId, wine_id));
            wineModel.setBadges(getWineBadges(locationId, wine_id));
        }
        return wineModel;
    }

    /**
     * Reads the 15-column gallery projection by fixed index, with flavor at 12, genome_id at 13
     * and tasting_notes at 14. Extra trailing columns such as badgeName are ignored. No pairings,
     * badges, glass prices or sale prices are loaded, and a null flavor leaves the model's flavor
     * as it was.
     */
    private WinesModel cursorToSubCategoryWineListModel(Cursor cursor) {
        WinesModel wineModel = new WinesModel();
        wineModel.setWineID(cursor.getInt(0));
        wineModel.setGenomeWineID(cursor.getInt(13));
        wineModel.setInstanceState(cursor.getString(1));
        wineModel.setName(cursor.getString(2));
        wineModel.setVintage(cursor.getString(3));
        wineModel.setBottleSize(cursor.getInt(4));
        wineModel.setVarietalName(cursor.getString(5));
        wineModel.setCountryName(cursor.getString(6));
        wineModel.setRegionName(cursor.getString(7));
        wineModel.setSubregionName(cursor.getString(8));
        wineModel.setImageUrl(cursor.getString(9));
        wineModel.setBottlePrice(cursor.getDouble(10));
        wineModel.setLocationID(cursor.getString(11));
        wineModel.setTastingNotes(cursor.getString(14));
        if (cursor.getString(12) != null) {
            wineModel.setFlavorName(cursor.getString(12));
        }
        return wineModel;
    }

    /**
     * @param mLocationId gives the wine pairing for a particular wine based upon wine id
     * @param wineId
     * @return
     */
    public List<WinePairingModel> getWinePairing(String mLocationId, int wineId) {
        // SELECT * on the relation returns wine_id, winePairingCodes and pairing_name in the order
        // addWinesToDB creates them, so indexes 1 and 2 are the code and the name. wineId is
        // written into the SQL as a number.
        open();
        String table_name = String.format("wine_pairing_relation_%s", mLocationId);
        String selectQuery = "SELECT * FROM " + table_name + WHERE_QUERY
                + table_name + ".wine_id = " + wineId;
        List<WinePairingModel> winePairing = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    WinePairingModel model = new WinePairingModel();
                    model.setWinePairingCode(cursor.getString(1));
                    model.setName(cursor.getString(2));
                    winePairing.add(model);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        } catch (IllegalStateException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return winePairing;
    }

    /**
     * @param mLocationId gets the details of badges, if they have any in the wine selected.
     * @param wineId
     * @return
     */
    public List<WineBadgesModel> getWineBadges(String mLocationId, int wineId) {
        // SELECT DISTINCT * over badges joined to the relation returns the badge columns first
        // (badge_id 0, image_url 1, name 2, visible 3, sorts_to_top 4), then the relation's
        // columns; the reads below use that order.
        open();
        String badgesTable = String.format("badges_%s", mLocationId);
        String wineBadges = String.format("wine_badge_relation_%s", mLocationId);
        String selectQuery = SELECT_DISTICT_ALL_QUERY + badgesTable + JOIN_QUERY + wineBadges + ON_QUERY
                + badgesTable + ".badge_id" + " = " + wineBadges + ".badge_id"
                + WHERE_QUERY + wineBadges + ".id = "
                + wineId;
        List<WineBadgesModel> winebadges = new ArrayList<WineBadgesModel>();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    WineBadgesModel model = new WineBadgesModel();
                    model.setName(cursor.getString(2));
                    model.setBadgeID(cursor.getString(0));
                    model.setImageURL(cursor.getString(1));
                    model.setIsVisible(Boolean.parseBoolean(cursor.getString(3)));
                    model.setSortsToTop(Boolean.parseBoolean(cursor.getString(4)));
                    winebadges.add(model);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
        return winebadges;
    }

    /**
     * Finds wines carrying any of the given pairing codes and returns up to three of them, one
     * picked at random from each bottle_price band in queryForWinePairing. query goes inside IN (
     * ) as written, so it must be a comma-separated list of SQL literals. Matching ids are
     * collected into a quoted list, with zero ids skipped, and the database is closed before
     * getWinesByWineId runs once per band.
     */
    public List<WinesModel> getWinesListByPairingCode(String mLocationId,
                                                      String query, boolean shouldMatchWithPairingCodes) {
        open();
        String wines_pairing_relation_table = String
                .format("wine_pairing_relation_%s", mLocationId);
        List<WinesModel> wines = new ArrayList<>();
        String wineId = "";
        String selectQuery = "SELECT wine_id FROM "
                + wines_pairing_relation_table + WHERE_QUERY
                + "winePairingCodes in (" + query + ")";
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int wineid = cursor.getInt(0);
                if (wineid != 0)
                    wineId += "'" + wineid + "',";
                cursor.moveToNext();
            }
            cursor.close();
            close();

            if (!wineId.isEmpty()) {
                // Removes the trailing comma, so '12','34', becomes '12','34'.
                wineId = wineId.substring(0, wineId.length() - 1);
                for (int i = 0; i < queryForWinePairing.length; i++) {
                    List<WinesModel> winesWithPairingcode = getWinesByWineId(
                            mLocationId, wineId, queryForWinePairing[i]);
                    if (winesWithPairingcode != null
                            && !winesWithPairingcode.isEmpty())
                        wines.addAll(winesWithPairingcode);
                }
            }
            return wines;
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
            close();
            return wines;
        }
    }

    /**
     * Uses three nested selects. The innermost keeps the listed ids in random order, the middle
     * one applies the price condition appended directly after bottle_price, and the outer LIMIT 1
     * keeps one row, so the list holds at most one wine. winesWineID must be a ready IN list, and
     * query must begin with a comparison, such as " between 65 and 99 ".
     */
    public List<WinesModel> getWinesByWineId(String mLocationId,
                                             String winesWineID, String query) {
        open();
        String wine_table_name = String.format("wines_%s", mLocationId);
        List<WinesModel> winesModel = new ArrayList<WinesModel>();
        String selectQuery = "SELECT * FROM (SELECT * FROM ( SELECT * FROM "
                + wine_table_name + WHERE_QUERY + "id "
                + "in (" + winesWineID
                + ") ORDER BY random())  WHERE bottle_price" + query + ") LIMIT 1";
        try {
            Cursor c = database.rawQuery(selectQuery, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                WinesModel cpmtModel = cursorToWineListModel(c);
                winesModel.add(cpmtModel);
                c.moveToNext();
            }
            c.close();
            close();
            return winesModel;
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
            close();
            return winesModel;
        }
    }

    /**
     * Overload without bound arguments, for queries that write all their values into the SQL.
     */
    private void queryWineArrayModel(String SELECT_QUERY, List<WinesModel> list,
                                     boolean isFromSubCategoryPage) {
        queryWineArrayModel(SELECT_QUERY, null, list, isFromSubCategoryPage);
    }

    /**
     * Shared row loop. It runs the SQL with optional bound arguments and maps each row with the
     * gallery reader when isFromSubCategoryPage is true, otherwise with cursorToWineListModel. A
     * SQLException is logged, and rows mapped before it stay in the list. It always ends with
     * close(), which balances the open() its callers make before building the SQL.
     */
    private void queryWineArrayModel(String SELECT_QUERY, String[] selectionArgs,
                                     List<WinesModel> list, boolean isFromSubCategoryPage) {
        try {
            Cursor c = database.rawQuery(SELECT_QUERY, selectionArgs);
            c.moveToFirst();
            try {
                while (!c.isAfterLast()) {
                    WinesModel cpmtModel;
                    if (isFromSubCategoryPage)
                        cpmtModel = cursorToSubCategoryWineListModel(c);
                    else
                        cpmtModel = cursorToWineListModel(c);

                    list.add(cpmtModel);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", "a sql exception was thrown", e);
        }
        close();
    }
}
