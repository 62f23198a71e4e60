/*
 * Turns StoreHippo-style JSON into Products: one detailed product, or a list for listings. Image
 * paths are prefixed with the response's optional "fileBaseUrl", and the first image becomes the
 * main image URL. A compare price that cannot be read falls back to the selling price. The stock
 * count decides the in-stock flag.
 */
package com.qualaro.robin.api;

import android.text.Html;

import com.crash.reporting.ErrorReporter;
import com.qualaro.model.AppConfig;
import com.qualaro.model.FormField;
import com.qualaro.model.Product;
import com.qualaro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreHippoParser {
    /**
     * Returns null when "_id" is null or is the text "null". An exception after the Product is
     * created is printed and reported through ErrorReporter, and the partly filled product is
     * still returned.
     */
    public static Product parseSingleProduct(JSONObject response) {
        Product product = null;
        try {
            // Stays empty when the response has no "fileBaseUrl", so image paths are then used as
            // given.
            String fileBaseUrl = "";
            if (response.has("fileBaseUrl")) {
                fileBaseUrl = response.getString("fileBaseUrl");
            }
            JSONObject record = (JSONObject) response.get("product");
            if (record.isNull("_id") || record.getString("_id").equals("null")) {
                return null;
            }
            product = new Product();
            product.setId(record.getString("_id"));
            product.setTitle(String.valueOf(Html.fromHtml(record.getString("name"))));
            product.setDescription(record.getString("description"));
            product.setModel("");
            product.setSku(record.getString("sku"));
            product.setOriginalPrice(StringUtils.parsePrice(record.getString("price")));
            try {
                // A missing or unreadable compare price falls back to the selling price.
                product.setCompareAtPrice(StringUtils.parsePrice(record.getString("compare_price")));
            } catch (Exception e) {
                e.printStackTrace();
                product.setCompareAtPrice(product.getOriginalPrice());
            }
            JSONArray imagesArr = record.getJSONArray("images");
            List<Product.Attribute> attributes = new ArrayList<Product.Attribute>();
            for (int i = 0; i < imagesArr.length(); i++) {
                JSONObject object = imagesArr.getJSONObject(i);
                // Each "image" path is joined onto fileBaseUrl by plain concatenation; for
                // example, base "/files/" and path "a.jpg" give "/files/a.jpg".
                attributes.add(new Product.Attribute(fileBaseUrl + object.getString("image")));
            }
            product.setAttributes(attributes);
            if (product.getAttributes().size() > 0) {
                product.setImageUrl(product.getAttributes().get(0).name);
            } else {
                product.setImageUrl("");
            }
            product.setAttributes(attributes);
            if (record.has("seller")) {
                product.setVendor(record.getString("seller"));
            }
            // This expects getVendor to be non-null when there is no seller; otherwise the
            // exception ends parsing here.
            if (product.getVendor().equals("")) {
                product.setVendor("-");
            }
            // Stock is inventory_quantity, or 0 when that key is absent; inventory_management
            // "none" overrides it with AppConfig.maxCartItems. The result sets both the in-stock
            // flag and the product's count limit.
            int stock = 0;
            if (record.has("inventory_quantity")) {
                stock = Integer.parseInt(record.getString("inventory_quantity"));
            }
            if (record.getString("inventory_management").equals("none")) {
                stock = AppConfig.maxCartItems;
            }

            if (stock > 0) {
                product.setInStock(true);
            } else {
                product.setInStock(false);
            }
            product.setMaxCount(stock);
            List<FormField> formFields = new ArrayList<FormField>();
            JSONArray optionsArr = record.getJSONArray("options");
            for (int j = 0; j < optionsArr.length(); j++) {
            }
            product.setFormFields(formFields);
            if (record.has("href")) {
                product.setUrl(record.getString("href"));
            } else {
                product.setUrl("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return product;
    }

    /**
     * Builds listing products from the "products" array. Any exception stops the whole loop, so
     * the list holds the products parsed before the failure; a missing array gives an empty list.
     */
    public static ArrayList<Product> parseProductList(JSONObject response) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            String fileBaseUrl = "";
            if (response.has("fileBaseUrl")) {
                fileBaseUrl = response.getString("fileBaseUrl");
            }
            JSONArray recordsArr = response.getJSONArray("products");
            for (int i = 0; i < recordsArr.length(); i++) {
                JSONObject record = recordsArr.getJSONObject(i);
                Product product = new Product();
                product.setId(record.getString("_id"));
                product.setTitle(StringUtils.formatName(record.getString("name")));
                product.setSku(record.getString("sku"));
                product.setHandle(record.getString("alias"));
                if (record.has("seller")) {
                    product.setVendor(record.getString("seller"));
                }
                product.setUrl("");
                // Stock comes only from "inventory_quantity" and is 0 when the key is absent;
                // org.json's getInt also accepts a numeric string.
                if (record.has("inventory_quantity")) {
                    product.setStock(record.getInt("inventory_quantity"));
                } else {
                    product.setStock(0);
                }
                if (product.getStock() > 0) {
                    product.setInStock(true);
                } else {
                    product.setInStock(false);
                }
                // With AppConfig.hideOutOfStock set, products without stock are skipped before
                // their prices, images or description are read.
                if( !AppConfig.hideOutOfStock || product.isInStock()) {
                    product.setOriginalPrice(StringUtils.parsePrice(record.getString("price")));
                    try {
                        product.setCompareAtPrice(StringUtils.parsePrice(record.getString("compare_price")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        product.setCompareAtPrice(product.getOriginalPrice());
                    }
                    List<FormField> formFields = new ArrayList<FormField>();
                    JSONArray optionsArr = record.getJSONArray("options");
                    for (int j = 0; j < optionsArr.length(); j++) {
                    }
                    product.setFormFields(formFields);
                    JSONArray imagesArr = record.getJSONArray("images");
                    List<Product.Attribute> attributes = new ArrayList<Product.Attribute>();
                    for (int k = 0; k < imagesArr.length(); k++) {

                        JSONObject object = imagesArr.getJSONObject(k);
                        attributes.add(new Product.Attribute(fileBaseUrl + object.getString("image")));
                    }
                    product.setAttributes(attributes);
                    if (product.getAttributes().size() > 0) {
                        product.setImageUrl(product.getAttributes().get(0).name);
                    } else {
                        product.setImageUrl("");
                    }
                    product.setDescription(record.getString("description"));
                    products.add(product);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }
}
