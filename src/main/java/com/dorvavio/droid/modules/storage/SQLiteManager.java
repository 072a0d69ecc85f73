/*
 * Wraps a single SQLiteDatabase for the app, lazily opened by the first getInstance call and kept
 * in a static field. Tables are created from a raw statement or from column titles. Reads go
 * through raw SQL or a QueryObject. Results can be turned into a JSON array string by pairing each
 * cursor row with the table's column names.
 */
package com.dorvavio.droid.modules.storage;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvavio.droid.OCFFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteManager {
    //only one database is created per app
    private static String defaultDbaseName = "defaultDB";
    private static SQLiteManager sqLiteManager;

    SQLiteDatabase sqLiteDatabase;

    /**
     * Only the first call opens a database; later calls return that same manager and ignore their
     * databaseName argument.
     */
    public static SQLiteManager getInstance(String databaseName) {
        if (sqLiteManager == null) {
            sqLiteManager = new SQLiteManager();
            sqLiteManager.createDatabase(databaseName);
        }
        return sqLiteManager;
    }

    public static SQLiteManager getInstance() {
        // Resolves "defaultDB" inside the application's databases directory, so the file path
        // rather than a bare name reaches openOrCreateDatabase.
        return  getInstance(OCFFramework.getApplication().getDatabasePath(defaultDbaseName).getPath());
    }

    public boolean createDatabase(String dbaseName) {
        sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbaseName, null, new DBaseErrorHandler());
        return true;
    }

    public boolean createTable(String tableName, String createQuery) {
        Log.i(toString(), "Creating Table " +tableName+ " using query "+createQuery);
        sqLiteDatabase.execSQL(createQuery);
        return true;
    }

    //Every column is created as TEXT, next to an auto-incremented dbId key
    public boolean createTable(String tableName, String[] columnTitle) {
        // For columns {"a","b"} this builds "CREATE TABLE IF NOT EXISTS t (dbId INTEGER PRIMARY
        // KEY AUTOINCREMENT,  a TEXT, b TEXT,", and the trailing comma is then swapped for ")".
        String createStatement = "CREATE TABLE IF NOT EXISTS " + tableName + " (dbId INTEGER PRIMARY KEY AUTOINCREMENT, ";
        for(String columName: columnTitle) {
            createStatement += " " + columName + " TEXT,";
        }
        if (createStatement.endsWith(",")) {
            createStatement = createStatement.substring(0, createStatement.length() - 1) + ")";
        }
        return createTable(tableName, createStatement);
    }

    //Not implemented yet, always reports success
    public boolean inputDataToTable(String tableName, String[] sqLiteTable) {
        return true;
    }

    public Cursor queryData(String sqlQuery) {
        return sqLiteDatabase.rawQuery(sqlQuery, null);
    }

    public Cursor queryData( QueryObject object) {
        return sqLiteDatabase.query(object.table, object.columns, object.selection, object.selectionArgs, object.groupBy, object.having, object.orderBy);
    }
    public Cursor queryDataWithArgs( String query, String[] queryArgs) {
        return sqLiteDatabase.rawQuery(query, queryArgs);
    }

    //To use Cursor safely and filter the table columns
    public String[] getColumnName(String table) {
        // A null projection returns every column, so the names come out in table order, starting
        // with dbId for tables built from column titles; the cursor is closed at once because only
        // its header is needed.
        Cursor cursor = sqLiteDatabase.query(table, null, null, null, null, null, null);
        String[] values = cursor.getColumnNames();
        cursor.close();
        return values;
    }

    //To dump data into a usable string datatype
    public String getTableInJSONArray(String table, String query) throws JSONException {
        String[] columns = getColumnName(table);
        Cursor tableCursor = queryData(query);
        return getTableInJSONArray(columns, tableCursor);
    }

    //To dump a table worth of data into a usable string datatype
    public String getTableInJSONArray(String table, QueryObject queryObject) throws JSONException {
        String[] columns = getColumnName(table);
        Cursor tableCursor = queryData(queryObject);
        return getTableInJSONArray(columns, tableCursor);
    }

    /**
     * Pairs values with names by position: column i of the cursor is stored under columns[i]. So
     * the query must select the table's columns in table order. A row (1, "x") under {dbId, name}
     * becomes {"dbId":"1","name":"x"}, since getString returns every value as text. With no rows
     * the result is "[]". The cursor is closed here, so callers must not reuse it.
     */
    private String getTableInJSONArray(String[] columns, Cursor tableCursor) throws JSONException {
        String result;
        JSONObject record;
        JSONArray collection = new JSONArray();
        while(tableCursor.moveToNext()) {
            record = new JSONObject();
            for (int i = 0; i < columns.length; i++) {
                String colValue = tableCursor.getString(i);
                record.put(columns[i], colValue);
            }
            collection.put(record);
        }
        result = collection.toString();
        tableCursor.close();
        return result;
    }

    /**
     * Fields are passed to SQLiteDatabase.query in its own argument order; any null field takes
     * that method's default for the argument.
     */
    class QueryObject {
        String table;
        String[] columns;
        String selection;
        String groupBy;
        String orderBy;
        String having;
        String[] selectionArgs;

        public QueryObject(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
            this.columns = columns;
            this.table = table;
            this.selection = selection;
            this.groupBy = groupBy;
            this.having = having;
            this.orderBy = orderBy;
            this.selectionArgs = selectionArgs;
        }
    }

    class DBaseErrorHandler implements DatabaseErrorHandler {
        @Override
        public void onCorruption(SQLiteDatabase sqLiteDatabase) {
            // Only logs; the handler is handed to openOrCreateDatabase and is called when SQLite
            // reports the database file as corrupt.
            Log.e(toString(), "Error while creating Database");
        }
    }
}
