package com.qualaro.robin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's local SQLite database: favourites, cart, recently viewed products, recent searches
 * and saved addresses, read and written by AppDatabaseDao. Every value is stored as text, in the
 * column names that AppDatabaseDao uses.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "store.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared by favorites, recently_viewed and cart, so a column added here appears in all three
     * tables.
     */
    private static final String PRODUCT_COLUMNS = "product_id TEXT, name TEXT, sku TEXT, image_url TEXT, "
            + "selling_price TEXT, retail_price TEXT, brand_name TEXT";

    public AssetDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when store.db does not exist yet, so edits to these statements never reach a
     * database already created on a device.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites (" + PRODUCT_COLUMNS + ", rating_total TEXT, rating_count TEXT)");
        // The home page lists recently viewed products newest first, and inserts leave timestamp
        // to its default, kept to the millisecond.
        db.execSQL("CREATE TABLE recently_viewed (" + PRODUCT_COLUMNS + ", rating_total TEXT, rating_count TEXT, "
                + "timestamp TEXT DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now')))");
        // Quantities and prices are stored as text like every other product column, so callers
        // parse them when reading.
        db.execSQL("CREATE TABLE cart (" + PRODUCT_COLUMNS + ", quantity TEXT, option_id TEXT, option_value TEXT, "
                + "available_quantity TEXT, extra_value TEXT, custom_attributes TEXT)");
        // keyword is read by position (index 1), and its UNIQUE constraint makes a repeated search
        // fail to insert, so that its count is raised instead.
        db.execSQL("CREATE TABLE recently_searched (id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE, count INTEGER)");
        // Saved addresses; each row gets its own autoincrement id, and no column is unique, so the
        // same address can be stored twice.
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, firstname TEXT, lastname TEXT, "
                + "address1 TEXT, address2 TEXT, city TEXT, state TEXT, pincode TEXT, country TEXT, email TEXT, phonenumber TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the database file and its tables when they do not exist yet. */
    public void ensureDatabase() throws IOException {
        try {
            // The first call creates the file and runs onCreate; SQLiteException is rethrown as
            // IOException so callers handle one checked type.
            getWritableDatabase();
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    /** Opens the database, creating it if needed; false when it cannot be opened. */
    public boolean openDatabase() {
        try {
            // Also false when opening throws, so callers need no try block.
            return getWritableDatabase().isOpen();
        } catch (SQLiteException e) {
            return false;
        }
    }
}
