/*
 * Keeps the app's favorites, cart, recent searches, recently viewed products and saved user
 * addresses in a SQLite database reached through an AssetDatabaseHelper. Write methods turn
 * Product or Address fields into bound SQL arguments, mostly as text. Read methods walk a Cursor
 * back into new model objects, so prices written with String.valueOf are parsed again with
 * Float.parseFloat. Cart rows are matched on product id, option value and the Base64 string from
 * encodeAttributes, so the same metadata must be passed when a row is added, updated, removed or
 * looked up. Most failures are caught and printed, leaving an empty list, false or 0 as the
 * result.
 */
package com.qualaro.robin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.Log;

import com.qualaro.model.AppState;
import com.qualaro.model.Address;
import com.qualaro.model.Product;
import com.qualaro.utils.MyApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All methods share one static database handle and set it again from the helper on every call.
 * Callers pass the helper, except the cart update, remove and isInCart paths, which take it from
 * the application's databaseHelper.
 */
public class AppDatabaseDao {
    /**
     * Holds the handle from whichever call ran last. Each method assigns it before use, so no
     * result depends on the value an earlier call left behind.
     */
    private static SQLiteDatabase database;

    /**
     * Columns map onto Product fields that do not share their names: product_id goes to id, name
     * to title, selling_price to originalPrice, retail_price to compareAtPrice, and brand_name to
     * vendor. addFavorite writes with the same mapping.
     */
    public static List<Product> getFavorites(AssetDatabaseHelper assetDatabaseHelper) {
        List<Product> list = new ArrayList<>();
        try {
            database = assetDatabaseHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM favorites", null);
            // Each price column holds text and goes through Float.parseFloat. One row with an
            // unparsable price throws and ends the loop in the catch, but the rows read before it
            // are still returned.
            while (cursor.moveToNext()) {
                Product productInfo = new Product();
                productInfo.setId(cursor.getString(cursor.getColumnIndex("product_id")));
                productInfo.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                productInfo.setSku(cursor.getString(cursor.getColumnIndex("sku")));
                productInfo.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                productInfo.setOriginalPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("selling_price"))));
                productInfo.setCompareAtPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("retail_price"))));
                productInfo.setVendor(cursor.getString(cursor.getColumnIndex("brand_name")));
                list.add(productInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void addFavorite(Product productInfo, AssetDatabaseHelper assetDatabaseHelper) {
        try {
            // Null rating values become 0, so String.valueOf writes "0" and "0.0" rather than
            // "null" into rating_count and rating_total.
            if (productInfo.getRatingCount() == null)
                productInfo.setRatingCount(0);

            if (productInfo.getRating() == null)
                productInfo.setRating(0f);

            database = assetDatabaseHelper.getWritableDatabase();
            if (productInfo.getSku() == null)
                productInfo.setSku("");

            String valString = "INSERT INTO favorites (\"product_id\",\"name\",\"sku\",\"image_url\",\"selling_price\",\"retail_price\",\"brand_name\",\"rating_total\",\"rating_count\") " +
                    "VALUES(?,?,?,?,?,?,?,?,?) ";

            // SQLiteStatement.bindString rejects null, so a null title, image URL or vendor throws
            // before execute, and the catch leaves the favorite unsaved.
            SQLiteStatement stmt = database.compileStatement(valString);

            stmt.bindString(1, String.valueOf(productInfo.getId()));
            stmt.bindString(2, productInfo.getTitle());
            stmt.bindString(3, String.valueOf(productInfo.getSku()));
            stmt.bindString(4, productInfo.getImageUrl());
            // Prices are stored as Float text, so 12.5f is written as "12.5" and getFavorites
            // parses it back to the same value.
            stmt.bindString(5, String.valueOf(productInfo.getOriginalPrice()));
            stmt.bindString(6, String.valueOf(productInfo.getCompareAtPrice()));
            stmt.bindString(7, productInfo.getVendor());
            stmt.bindString(8, String.valueOf(productInfo.getRating()));
            stmt.bindString(9, String.valueOf(productInfo.getRatingCount()));

            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every favorites row with this product_id. An id with no row deletes nothing and
     * raises no error.
     */
    public static void removeFavorite(String productUuid,AssetDatabaseHelper assetDatabaseHelper) {
        try {
            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "DELETE FROM favorites WHERE product_id = ?";
            database.execSQL(sql, new Object[]{String.valueOf(productUuid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFavorite(String productUuid, AssetDatabaseHelper assetDatabaseHelper) {
        boolean result = false;
        try {
            database = assetDatabaseHelper.getReadableDatabase();
            String sql = "SELECT * FROM favorites WHERE product_id = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(productUuid)});

            // The loop body runs at most once, so this only checks that the first moveToNext
            // succeeds, meaning at least one row matched.
            while (cursor.moveToNext()) {
                result = true;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean hasCustomAttributesColumn(AssetDatabaseHelper assetDatabaseHelper) {
        Cursor cursor = null;
        try {
            database = assetDatabaseHelper.getWritableDatabase();
            // LIMIT 0 returns no rows but still carries the table's column names, which is all
            // getColumnIndex needs; -1 means the column is absent.
            cursor = database.rawQuery("SELECT * FROM cart LIMIT 0", null);
            return cursor.getColumnIndex("custom_attributes") != -1;
        } catch (Exception e) {
            Log.d(" existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return false;
    }

    /**
     * Base64-encodes the attributes JSON object (without line breaks) so that it can be
     * stored in the SQLite cart table.
     */
    public static String encodeAttributes(JSONObject attributes) {
        String productOptions = "";
        // A null object returns the empty string without encoding.
        if (attributes == null) return productOptions;

        try {
            // An empty object leaves productOptions empty, and Base64 of zero bytes is also empty.
            // Both null and {} are therefore stored as "", and getCartItems reads that back as
            // null metadata.
            if (attributes.length() > 0)
                productOptions = attributes.toString();

            // Base64.DEFAULT wraps its output at 76 characters and adds a trailing newline. These
            // are stripped on return, so the same JSON text always yields one single-line string
            // for the WHERE clauses.
            productOptions = Base64.encodeToString(productOptions.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        } catch (Exception e) {
            // If encoding throws, the unencoded JSON text from above is returned instead, with its
            // newlines removed.
            e.printStackTrace();
        }

        return productOptions.replaceAll("\n", "");
    }

    /**
     * Adds a Product item to the cart, storing its custom attributes Base64-encoded.
     */
    public static boolean addCartItem(Product productInfo, AssetDatabaseHelper assetDatabaseHelper) {
        try {
            database = assetDatabaseHelper.getWritableDatabase();
            // option_id, option_value and extra_value are bound with bindString, which rejects
            // null, so missing values become empty strings. The empty option_value is also what
            // the lookups use for a null variant title.
            if (productInfo.getVariantId() == null)
                productInfo.setVariantId("");

            // Encoded once here. The string must match what updateCartItem, removeCartItem,
            // getCartItemQuantity and cartContains compute later for the same metadata, or those
            // calls will not find this row.
            String productOptions = encodeAttributes(productInfo.metadata);

            if (productInfo.getVariantTitle() == null)
                productInfo.setVariantTitle("");

            if (productInfo.getExtraValue() == null)
                productInfo.extraValue = "";

            String valString = "INSERT INTO cart (\"product_id\",\"name\",\"sku\",\"image_url\",\"selling_price\",\"retail_price\",\"quantity\",\"brand_name\",\"option_id\",\"option_value\",\"available_quantity\",\"extra_value\",\"custom_attributes\") " +
                    "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ";

            SQLiteStatement stmt = database.compileStatement(valString);
            // Title is bound directly and throws on null, which makes this method return false;
            // the other text fields go through String.valueOf.
            stmt.bindString(1, String.valueOf(productInfo.getId()));
            stmt.bindString(2, productInfo.getTitle());
            stmt.bindString(3, String.valueOf(productInfo.getSku()));
            stmt.bindString(4, String.valueOf(productInfo.getImageUrl()));
            stmt.bindString(5, String.valueOf(productInfo.getOriginalPrice()));
            stmt.bindString(6, String.valueOf(productInfo.getCompareAtPrice()));
            // Column order matters here: option_id takes variantId, option_value takes variantTitle, and
            // extra_value takes extraValue. getCartItems reads the columns back into the same fields.
            stmt.bindString(7, String.valueOf(productInfo.getCartCount()));
            stmt.bindString(8, String.valueOf(productInfo.getVendor()));
            stmt.bindString(9, productInfo.getVariantId());
            stmt.bindString(10, productInfo.getVariantTitle());
            // maxCount is stored as available_quantity and read back with Integer.parseInt.
            stmt.bindString(11, String.valueOf(productInfo.getMaxCount()));
            stmt.bindString(12, productInfo.getExtraValue());
            stmt.bindString(13, productOptions);
            stmt.execute();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null bind value, reports false and inserts nothing.
            return false;
        }

        return true;
    }

    /**
     * whereClause is appended straight after the table name, so it needs a leading space; an empty
     * string selects every row.
     */
    public static List<Product> getCartItems(AssetDatabaseHelper assetDatabaseHelper,String whereClause) {
        List<Product> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            database = assetDatabaseHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT * FROM cart" + whereClause, null);
            while (cursor.moveToNext()) {
                Product productInfo = new Product();
                productInfo.setId(cursor.getString(cursor.getColumnIndex("product_id")));
                productInfo.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                productInfo.setSku(cursor.getString(cursor.getColumnIndex("sku")));
                productInfo.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                productInfo.setOriginalPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("selling_price"))));
                // selling_price fills both originalPrice and price.
                productInfo.setPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("selling_price"))));
                productInfo.setCompareAtPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("retail_price"))));
                // The quantity text is parsed as an int, and a non-numeric value ends the whole
                // read through the outer catch.
                productInfo.setCartCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("quantity"))));
                productInfo.setVendor(cursor.getString(cursor.getColumnIndex("brand_name")));
                productInfo.setVariantId(cursor.getString(cursor.getColumnIndex("option_id")));
                productInfo.setVariantTitle(cursor.getString(cursor.getColumnIndex("option_value")));
                // option_value fills both variantTitle and optionValue.
                productInfo.setOptionValue(cursor.getString(cursor.getColumnIndex("option_value")));
                productInfo.setExtraValue(cursor.getString(cursor.getColumnIndex("extra_value")));

                try {
                    String productAttributes = cursor.getString(cursor.getColumnIndex("custom_attributes"));
                    // An empty column is what encodeAttributes produces for null or {}, and it
                    // becomes null metadata. A null column throws here and is caught, leaving
                    // metadata at its default.
                    if (productAttributes.length() == 0) {
                        productInfo.metadata = null;
                    } else {
                        // Reverses encodeAttributes, turning the Base64 text back into UTF-8 JSON.
                        byte[] data = Base64.decode(productAttributes, Base64.DEFAULT);
                        String decoded = new String(data, StandardCharsets.UTF_8);
                        productInfo.metadata = new JSONObject(decoded);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                productInfo.setMaxCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("available_quantity"))));

                // The compare-at price is never left below the selling price. For example, retail
                // 8.0 with selling 10.0 ends with compareAtPrice 10.0.
                if (productInfo.getCompareAtPrice() < productInfo.getOriginalPrice()) {
                    productInfo.setCompareAtPrice(productInfo.getOriginalPrice());
                }

                // Rows without a title are skipped only after every column has been parsed, so a
                // bad number in such a row still ends the read.
                if (productInfo.getTitle() == null) {
                    continue;
                }

                list.add(productInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * When AppState.showLineItemCount is set, this sums the quantity columns, so rows of 2 and 3 give 5.
     * Otherwise it counts rows, so the same rows give 2.
     */
    public static Integer getCartCount(AssetDatabaseHelper assetDatabaseHelper) {
        Integer cartItems = 0;
        Cursor cursor = null;
        try {
            database = assetDatabaseHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT * FROM cart", null);
            while (cursor.moveToNext()) {
                // A non-numeric quantity ends the count early and returns the total reached so
                // far.
                cartItems = AppState.showLineItemCount ? cartItems + Integer.parseInt(cursor.getString(cursor.getColumnIndex("quantity"))) : cartItems + 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return cartItems;
    }

    /**
     * Takes the helper from the application instance rather than from a parameter. Returns true
     * whenever the statement runs, even if no row matched.
     */
    public static Boolean updateCartItem(Product productInfo) {
        try {
            AssetDatabaseHelper assetDatabaseHelper = MyApplication.getInstance().databaseHelper;
            // variantTitle is the new option_value to write.
            String variantTitle = productInfo.getVariantTitle();
            if(variantTitle == null)
                variantTitle = "";
            try {
                // currency holds the option_value the row was stored under and is used in the
                // WHERE clause. When currency is empty, it falls back to variantTitle (empty when null, as
                // addCartItem stores it), which means the option is not being changed.
                if(productInfo.currency == null || productInfo.currency.length() == 0)
                    productInfo.currency = variantTitle;
            }catch (Exception e){
                e.printStackTrace();
                productInfo.currency = variantTitle;
            }

            String productOptions = encodeAttributes(productInfo.metadata);
            database = assetDatabaseHelper.getWritableDatabase();

            // Matches on product_id, the old option_value and custom_attributes, then rewrites
            // quantity, price and option_value. With currency "M" and variantTitle "L", the row
            // stored under M moves to L.
            String sql = "UPDATE cart SET quantity = ? , selling_price = ? , option_value = ?  WHERE product_id = ? AND option_value = ? AND custom_attributes = ?";

            // Quantity and price use toString, so a null cart count or price throws and the method
            // returns false.
            database.execSQL(sql, new Object[]{productInfo.getCartCount().toString(), productInfo.getOriginalPrice().toString(), variantTitle,
                    String.valueOf(productInfo.getId()), String.valueOf(productInfo.currency), productOptions});

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Removes only the row whose product_id, option_value and encoded attributes all match;
     * nothing reports whether a row was deleted.
     */
    public static void removeCartItem(Product productInfo) {
        try {
            AssetDatabaseHelper assetDatabaseHelper = MyApplication.getInstance().databaseHelper;
            // A null variantTitle becomes an empty string so that it can match a row stored with an empty
            // option_value.
            String variantTitle = productInfo.variantTitle;
            if(variantTitle == null)
                variantTitle = "";
            String productOptions = encodeAttributes(productInfo.metadata);

            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "DELETE FROM cart WHERE product_id = ? AND option_value = ? AND custom_attributes = ?";
            database.execSQL(sql, new Object[]{String.valueOf(productInfo.id), variantTitle, productOptions});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a null product, for no matching row and for any failure.
     */
    public static Integer getCartItemQuantity(Product productInfo,AssetDatabaseHelper assetDatabaseHelper) {
        Integer quantity = 0;

        if (productInfo == null)
            return quantity;

        String productName = productInfo.getId();
        // A null variantTitle is stored by addCartItem as an empty option_value
        String productVariant = productInfo.getVariantTitle() == null ? "" : productInfo.getVariantTitle();

        try {
            String productOptions = encodeAttributes(productInfo.metadata);

            database = assetDatabaseHelper.getReadableDatabase();
            String sql = "SELECT * FROM cart WHERE product_id = ? AND option_value = ? AND custom_attributes = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(productName), String.valueOf(productVariant), productOptions});
            // If several rows match, the quantity of the last row read is returned.
            while (cursor.moveToNext()) {
                quantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex("quantity")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            quantity = 0;
        }

        return quantity;
    }

    /**
     * Deletes every cart row in one statement; a failure is only printed.
     */
    public static void clearCart(AssetDatabaseHelper assetDatabaseHelper) {
        try {
            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "DELETE FROM cart";
            database.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same lookup as cartContains, using the application's helper.
     */
    public static boolean isInCart(Product productInfo) {
        return cartContains(productInfo,MyApplication.getInstance().databaseHelper);
    }

    /**
     * productInfo must not be null. getId and getVariantTitle run before the try, so a null throws
     * to the caller instead of returning false.
     */
    public static boolean cartContains(Product productInfo, AssetDatabaseHelper assetDatabaseHelper) {
        boolean result = false;

        String productName = productInfo.getId();
        String productSize = productInfo.getVariantTitle() == null ? "" : productInfo.getVariantTitle();
        String productOptions = encodeAttributes(productInfo.metadata);

        try {
            database = assetDatabaseHelper.getReadableDatabase();
            String sql = "SELECT * FROM cart WHERE product_id = ? AND option_value = ? AND custom_attributes = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(productName), String.valueOf(productSize), productOptions});

            while (cursor.moveToNext()) {
                result = true;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The insert is tried first, and when it throws, the keyword's existing row is updated
     * instead. The first save stores resultCount and each later save adds one to it, so 5 becomes
     * 6.
     */
    public static void saveRecentSearch(String keyword, Integer resultCount, AssetDatabaseHelper assetDatabaseHelper) {
        try {
            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "INSERT INTO recently_searched  (\"keyword\",\"count\")  VALUES(?,?)";
            database.execSQL(sql, new Object[]{String.valueOf(keyword), String.valueOf(resultCount)});

        } catch (Exception e) {
            // The keyword is already stored, so bump its counter instead
            try {
                database = assetDatabaseHelper.getWritableDatabase();
                // SQLite converts the text '1' to a number for the addition.
                String sql = "UPDATE recently_searched SET count = count + '1' WHERE keyword = ? ";
                database.execSQL(sql, new Object[]{String.valueOf(keyword)});
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * whereClause follows a space, so it can be empty or hold a WHERE, ORDER BY or LIMIT part.
     */
    public static List<String> getRecentSearches(String whereClause, AssetDatabaseHelper assetDatabaseHelper) {
        List<String> keywords = new ArrayList<>();

        try {
            String selectQuery = "SELECT * FROM recently_searched " + whereClause;

            database = assetDatabaseHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);

            // moveToFirst guards the do-while, so an empty result adds nothing.
            if (cursor.moveToFirst()) {
                do {
                    // Reads the second column by position rather than by name, so this depends on
                    // the table's column order.
                    keywords.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keywords;
    }

    /**
     * Runs the same single-row existence check as isFavorite, on recently_viewed.
     */
    public static boolean isRecentlyViewed(String productUuid, AssetDatabaseHelper assetDatabaseHelper) {
        boolean result = false;
        try {
            database = assetDatabaseHelper.getReadableDatabase();
            String sql = "SELECT * FROM recently_viewed WHERE product_id = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(productUuid)});

            while (cursor.moveToNext()) {
                result = true;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void addRecentlyViewed(Product productInfo, AssetDatabaseHelper assetDatabaseHelper) {
        try {
            // Null sale price and min quantity are stored as 0, as addFavorite does, so that
            // getRecentlyViewed can read them back.
            if (productInfo.getRatingCount() == null)
                productInfo.setRatingCount(0);

            // Null rating and rating count become 0, so getRecentlyViewed can parse them with
            // Float.parseFloat and Integer.parseInt.
            if (productInfo.getRating() == null)
                productInfo.setRating(0f);

            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "INSERT INTO recently_viewed (\"product_id\",\"name\",\"sku\",\"image_url\",\"selling_price\",\"retail_price\",\"brand_name\",\"rating_total\",\"rating_count\") " +
                    "VALUES(?,?,?,?,?,?,?,?,?) ";

            // Double quotes are removed from the title before it is stored. A null title throws
            // here, and nothing is inserted.
            database.execSQL(sql, new Object[]{String.valueOf(productInfo.getId()), productInfo.getTitle().replaceAll("\"", ""),
                    String.valueOf(productInfo.getSku()), String.valueOf(productInfo.getImageUrl()),
                    String.valueOf(productInfo.getOriginalPrice()), String.valueOf(productInfo.getCompareAtPrice()),
                    String.valueOf(productInfo.getVendor()), String.valueOf(productInfo.getRating()),
                    String.valueOf(productInfo.getRatingCount())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every recently_viewed row with this product_id.
     */
    public static void removeRecentlyViewed(String productUuid, AssetDatabaseHelper assetDatabaseHelper) {
        try {
            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "DELETE FROM recently_viewed WHERE product_id = ?";
            database.execSQL(sql, new Object[]{String.valueOf(productUuid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Product> getRecentlyViewed(String whereClause, AssetDatabaseHelper assetDatabaseHelper) {
        List<Product> list = new ArrayList<>();

        try {
            database = assetDatabaseHelper.getReadableDatabase();
            // whereClause needs a leading space and must not add its own LIMIT, because LIMIT 10
            // is appended after it and caps the read at ten rows.
            Cursor cursor = database.rawQuery("SELECT * FROM recently_viewed" + whereClause + " LIMIT 10 ", null);
            while (cursor.moveToNext()) {
                Product productInfo = new Product();
                productInfo.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                productInfo.setId(cursor.getString(cursor.getColumnIndex("product_id")));
                productInfo.setSku(cursor.getString(cursor.getColumnIndex("sku")));
                productInfo.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                productInfo.setOriginalPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("selling_price"))));
                productInfo.setCompareAtPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("retail_price"))));
                productInfo.setVendor(cursor.getString(cursor.getColumnIndex("brand_name")));
                // Unlike getFavorites, this reads rating_count and rating_total back; an
                // unparsable value ends the read through the catch.
                productInfo.setRatingCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("rating_count"))));
                productInfo.setRating(Float.parseFloat(cursor.getString(cursor.getColumnIndex("rating_total"))));
                list.add(productInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static boolean saveUser(Address address, AssetDatabaseHelper assetDatabaseHelper) {
        boolean status = false;
        try {
            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "INSERT INTO user (\"firstname\",\"lastname\",\"address1\",\"address2\",\"city\",\"state\",\"pincode\",\"country\",\"email\",\"phonenumber\") " +
                    "VALUES(?,?,?,?,?,?,?,?,?,?) ";

            // zip is passed as is, so a null zip is stored as SQL NULL, while the other fields go
            // through String.valueOf.
            database.execSQL(sql, new Object[]{String.valueOf(address.getFirstName()), String.valueOf(address.getLastName()),
                    String.valueOf(address.getAddress1()), String.valueOf(address.getAddress2()),
                    String.valueOf(address.getCity()), String.valueOf(address.getState()), address.getZip(),
                    String.valueOf(address.getCountry()), String.valueOf(address.getEmail()), String.valueOf(address.getPhone())});
            // Reached only when execSQL returns without throwing.
            status = true;
            Log.d("Insertion:", "Completed Successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * whereClause is appended with no space in between, so it must start with one or be empty.
     */
    public static List<Address> getUsers(String whereClause, AssetDatabaseHelper assetDatabaseHelper) {
        List<Address> userList = new ArrayList<>();

        try {
            database = assetDatabaseHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM user" + whereClause, null);
            while (cursor.moveToNext()) {
                Address address = new Address();
                // The row id becomes addressId, the value that removeUser expects.
                address.setAddressId(cursor.getString(cursor.getColumnIndex("id")));
                address.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
                address.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
                address.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                address.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                address.setCity(cursor.getString(cursor.getColumnIndex("city")));
                address.setState(cursor.getString(cursor.getColumnIndex("state")));
                address.setZip(cursor.getString(cursor.getColumnIndex("pincode")));
                address.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                address.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                address.setPhone(cursor.getString(cursor.getColumnIndex("phonenumber")));

                userList.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userList;
    }

    public static boolean removeUser(String userId, AssetDatabaseHelper assetDatabaseHelper) {
        boolean status = false;

        try {
            database = assetDatabaseHelper.getWritableDatabase();
            String sql = "DELETE FROM user WHERE id = ?";
            database.execSQL(sql, new Object[]{String.valueOf(userId)});
            // True means the delete ran, not that a row with this id existed.
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }
}
