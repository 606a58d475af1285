/*
 * Keeps the app's local state in one SQLite database through SQLiteOpenHelper. There are three
 * tables: a user table with a user token and a device token per row, a key/value settings table
 * used for the VPN timestamp, and a VPN country table keyed by a unique country code. Methods open
 * the database on demand through getWritableDatabase or getReadableDatabase instead of holding a
 * connection, and most of them close it again before returning. Countries are added one code at a
 * time and pruned with a comma-separated list of the codes to keep.
 */
package com.zallato.soapvpn.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zallato.soapvpn.model.CountryListPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteHandler";

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "android_api";

    // Login table name
    private static final String TABLE_USER = "soapvpn";

    /**
     * Key/value table; the only key written here is "vpn_timestamp".
     */
    private static final String TABLE_SETTINGS = "table_settings";
    /**
     * Country table behind the VPN list, with one row per country code.
     */
    private static final String TABLE_VPN      = "table_vpn";

    // Login Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Declared UNIQUE in the user table, so inserting the same user token twice fails and
     * db.insert returns -1 instead of adding a second row.
     */
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_DEVICE_TOKEN = "device_token";


    /**
     * Column names of the settings table; getSettings reads them by position, the key at index 0
     * and the value at index 1.
     */
    private static final String KEY = "k";
    private static final String VALUE = "v";

    private static final String KEY_COUNTRYNAME = "country_name";
    private static final String KEY_COUNTRYFNAME = "country_fname";
    private static final String KEY_COUNTRYCODE = "country_code";
    private static final String KEY_COUNTRYSTATUS = "country_status";
    /**
     * Not a column: this string is the settings key under which the VPN timestamp row is stored.
     */
    private static final String KEY_VPN_TIMESTAMP = "vpn_timestamp";

    /**
     * This only records the name and version; SQLiteOpenHelper creates or upgrades the database on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new database and creates all three tables. Because id is column 0, the
        // user token and device token sit at indexes 1 and 2, which is where getUserDetails reads
        // them.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USER_TOKEN + " TEXT UNIQUE, "+ KEY_DEVICE_TOKEN + " TEXT UNIQUE "+")";
        db.execSQL(CREATE_USER_TABLE);
        String CREATE_TABLESETTINGS= "CREATE TABLE " + TABLE_SETTINGS + "("
                + KEY + " TEXT PRIMARY KEY," + VALUE + " TEXT "+")";
        db.execSQL(CREATE_TABLESETTINGS);
        // The unique country_code constraint means addCountry's replace can never produce two rows
        // with the same code.
        String CREATE_TABLE_ISVPN_ST = "CREATE TABLE " + TABLE_VPN + "("
                +KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                +KEY_COUNTRYNAME+" TEXT,"
                +KEY_COUNTRYFNAME+" TEXT,"
                +KEY_COUNTRYCODE+" TEXT UNIQUE,"
                + KEY_COUNTRYSTATUS + " TEXT "+")";
        db.execSQL(CREATE_TABLE_ISVPN_ST);

        Log.d(TAG, "Database tables created");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On upgrade only the country table is created; the user and settings tables are left as
        // they are.
        String CREATE_TABLE_ISVPN_ST = "CREATE TABLE " + TABLE_VPN + "("
                +KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                +KEY_COUNTRYNAME+" TEXT,"
                +KEY_COUNTRYFNAME+" TEXT,"
                +KEY_COUNTRYCODE+" TEXT UNIQUE,"
                + KEY_COUNTRYSTATUS + " TEXT "+")";
        db.execSQL(CREATE_TABLE_ISVPN_ST);
    }

    public void updateVpnTimestamp(String vpn_timestamp) {
        Log.d("SQLiteHandler", "updateVpnTimestamp");
        ContentValues values = new ContentValues();
        values.put(KEY, KEY_VPN_TIMESTAMP);
        values.put(VALUE, vpn_timestamp);

        // This is checked before opening the writable database, so the row is updated when the key
        // already exists and inserted otherwise.
        boolean hasValueInDB = getVpnTimestamp() != null;

        SQLiteDatabase db = this.getWritableDatabase();

        if (hasValueInDB) {
            // update returns the number of rows changed, so the logged value is a count, not a row
            // id.
            long id = db.update(TABLE_SETTINGS, values, KEY+"='"+KEY_VPN_TIMESTAMP+"'", null);


            Log.d(TAG, "Vpn Timestamp updated into sqlite: " + id);
        } else {
            // insert returns the new row id, or -1 if the insert fails.
            long id = db.insert(TABLE_SETTINGS, null, values);
            Log.d(TAG, "Vpn Timestamp insert into sqlite: " + id);
        }
        db.close(); // Closing database connection

    }

    /**
     * Getting settings from database
     * */
    public HashMap<String, String> getSettings() {
        // Maps each settings key to its value; an empty table gives an empty map, not null.
        HashMap<String, String> settings = new HashMap<String,String>();
        String selectQuery = "SELECT * FROM " + TABLE_SETTINGS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        if (cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                do{
                    settings.put(cursor.getString(0),cursor.getString(1));
                }while(cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching settings from Sqlite");
        Log.d(TAG, "vpn_timestamp: " + settings.get(KEY_VPN_TIMESTAMP));
        return settings;
    }

    /**
     * Returns the stored timestamp text, or null when no row has the "vpn_timestamp" key;
     * updateVpnTimestamp relies on that null to choose between insert and update.
     */
    public String getVpnTimestamp(){
        String selectQuery = "SELECT * FROM " + TABLE_SETTINGS + " WHERE "+KEY+" = '"+KEY_VPN_TIMESTAMP+"';";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Column 1 is the value column; column 0 holds the key.
            String vpn_timestamp = cursor.getString(1);
            cursor.close();
            db.close();
            Log.d(TAG, "Fetching vpn_timestamp from Sqlite");
            Log.d(TAG, "vpn_timestamp: " + vpn_timestamp);
            return vpn_timestamp;
        }
        cursor.close();
        return null;
    }

    /**
     * Storing user details in database
     * */
    public void addUser( String user_token, String device_token) {
        // Always inserts a new row and never removes older ones. Because both tokens are UNIQUE,
        // repeating either token makes the insert fail and the logged id is -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_TOKEN, user_token);
        values.put(KEY_DEVICE_TOKEN,device_token);
        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        Log.d("values",values.toString());
        db.close(); // Closing database connection
        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    public void updateToken(String token) {
        // Always throws IllegalStateException; tokens are stored only through addUser.
        throw new IllegalStateException("DEPRECATED");
    }

    /**
     * Getting user data from database
     * */
    public HashMap<String, String> getUserDetails() {
        // The keys are "user_token" and "device_token"; with an empty table the map stays empty
        // and get returns null for both.
        HashMap<String, String> user = new HashMap<String,String>();
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Move to first row
        if (cursor.getCount() > 0) {
            // Only the first row of the result is read; any further rows are ignored.
            cursor.moveToFirst();
            user.put("user_token", cursor.getString(1));
            user.put("device_token", cursor.getString(2));
        }
        cursor.close();
        db.close();
        // return user
        Log.d(TAG, "Fetching user from Sqlite");
        Log.d(TAG, "user token: " + user.get("user_token"));
        Log.d(TAG, "dev. token: " + user.get("device_token"));

        return user;
    }

    public void addCountry(String country_name, String country_fname, String country_code,String status) {
        ContentValues values = new ContentValues();
        values.put(KEY_COUNTRYNAME, country_name);
        values.put(KEY_COUNTRYFNAME,country_fname);
        values.put(KEY_COUNTRYCODE,country_code);
        values.put(KEY_COUNTRYSTATUS,status);
        // Inserts only when no row has this code yet, so an existing country keeps its old name,
        // file name and status, and replace acts as a plain insert here.
        if(getCountryBycode(country_code) <=0) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.replace(TABLE_VPN, null, values);
            db.close(); // Closing database connection
        }
        // getCountryBycode runs again here, so after a successful insert the log shows 1.
        Log.d(TAG, getCountryBycode(country_code)+" New user addCountry: " + values);
    }

    /**
     * Returns how many rows carry the code, which the UNIQUE constraint limits to 0 or 1. The
     * ORDER BY does not change the count, and the code is bound as a parameter rather than spliced
     * into the SQL.
     */
    public int getCountryBycode(String country_code){
        SQLiteDatabase database = this.getWritableDatabase();
        String orderByQuery = "SELECT  * FROM  "+TABLE_VPN+ " WHERE country_code=?";
        orderByQuery = orderByQuery + " Order By id DESC " ;
        Cursor cursor=  database.rawQuery(orderByQuery, new String[]{String.valueOf(country_code)});
        Log.e("QuerySync", cursor.getCount() +" code QuerySync "+orderByQuery);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the countries newest first by id, with columns 1 to 4 mapped to name, file name,
     * code and status; an empty table gives an empty list.
     */
    public ArrayList<CountryListPojo> getCountry(){
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM  "+TABLE_VPN ;
        selectQuery = selectQuery + " Order By id DESC " ;

        Log.e("QuerySync", " QuerySync "+selectQuery);


        ArrayList<CountryListPojo> countries = new ArrayList<>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                CountryListPojo model = new CountryListPojo();
                model.setCountryname(cursor.getString(1));
                model.setCountryfilename(cursor.getString(2));
                model.setCountryCode(cursor.getString(3));
                model.setStatus(cursor.getString(4));

                // Adding country to list
                countries.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // close() on the helper closes the database handle it has open.
        close();
        return countries;
    }

    // multiVpnList is a comma-separated list of country codes, each bound to the NOT IN (...) clause
    public void deleteCountryPostion(String multiVpnList){
        // Deletes every country whose code is not in the list, one row at a time: the SELECT finds
        // those rows and deleteCountry removes each one by its code.
        SQLiteDatabase database = this.getWritableDatabase();
        // For example, "'US', \"DE\" ,FR" splits into US, DE and FR, which gives NOT IN (?,?,?)
        // with one bound value per code.
        String[] codes = splitCountryCodes(multiVpnList);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String selectQuery = "SELECT * FROM "+TABLE_VPN + " WHERE country_code NOT IN ("+placeholders+")";

        Log.e("QuerySync", " QuerySync "+selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, codes);
        if (cursor.moveToFirst()) {
            do {
                // Column 3 is country_code.
                deleteCountry(cursor.getString(3));
                Log.e(TAG, "deleteCountryPostion");
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
    }

    /**
     * Turns a comma-separated list into bare codes: each part is trimmed, one matching pair of
     * surrounding single or double quotes is removed, and empty parts are dropped. A null list
     * gives an empty array. For example, " 'US' ,, \"DE\" , '' " gives US and DE, because "''" is
     * empty once its quotes are removed.
     */
    private static String[] splitCountryCodes(String multiVpnList) {
        ArrayList<String> codes = new ArrayList<>();
        if (multiVpnList != null) {
            for (String part : multiVpnList.split(",")) {
                String code = part.trim();
                if (code.length() >= 2
                        && ((code.startsWith("'") && code.endsWith("'"))
                        || (code.startsWith("\"") && code.endsWith("\"")))) {
                    code = code.substring(1, code.length() - 1);
                }
                if (!code.isEmpty()) {
                    codes.add(code);
                }
            }
        }
        return codes.toArray(new String[0]);
    }

    /**
     * Delete User Info
     * **/

    public void deleteUsers() {
        // Empties all three tables with DELETE but keeps the tables themselves, so later inserts
        // work without onCreate running again.
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_USER, null, null);
        database.delete(TABLE_VPN, null,null);
        database.delete(TABLE_SETTINGS, null,null);
        database.close();
        Log.d(TAG, "Deleted all user info from sqlite");
    }

    public void deleteVpnConnect() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_VPN, null,null);
        database.close();
        Log.d(TAG, "deleteVpnConnect all user info from sqlite");
    }

    /**
     * Same result as deleteCountryPostion but done in one DELETE statement; nCopies builds one "?"
     * per code, so three codes give NOT IN (?,?,?).
     */
    public void deleteCountryPostion2(String multiVpnList) {
        SQLiteDatabase database = this.getWritableDatabase();
        String[] codes = splitCountryCodes(multiVpnList);
        database.execSQL("DELETE  FROM "+ TABLE_VPN + " WHERE "  + KEY_COUNTRYCODE + " NOT IN (" + TextUtils.join(",", Collections.nCopies(codes.length, "?")) + ")", codes);

        database.close();
        Log.d(TAG, "Deleted all deleteCountryPostion");
    }

    public void deleteCountry(String countryCode) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes the row with this code, bound as a parameter.
        database.delete(TABLE_VPN, KEY_COUNTRYCODE + "=?", new String[]{String.valueOf(countryCode)});
        database.close();
        Log.d(TAG, "Deleted all deleteCountry");
    }
}
