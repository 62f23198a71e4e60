/*
 * Maps shop API JSON onto Product models, decoding HTML in names and turning price strings into
 * numbers through StringUtils.parsePrice. parseProduct reads one detailed product from the
 * "product" object: images, attributes, bulk prices, option fields and size chart. It returns null
 * when the id is absent or when any field it reads is missing or malformed. parseProducts and
 * parseNewProducts read the "products" array into a list, skip any entry that fails, and drop
 * out-of-stock items when AppConfig.hideOutOfStock is set. The class keeps no state of its own;
 * its shared inputs are the static flags in AppConfig and AppState.
 */
package com.qualaro.robin.api;

import android.os.Build;
import android.text.Html;

import com.crash.reporting.ErrorReporter;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.FormField;
import com.qualaro.model.Option;
import com.qualaro.model.Pair;
import com.qualaro.model.Product;
import com.qualaro.model.Rating;
import com.qualaro.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KartRocketParser {

    public KartRocketParser() {
    }

    public static Product parseProduct(JSONObject jsonObject) {
        Product product = null;
        try {
            JSONObject prod_obj = (JSONObject) jsonObject.get("product");
            // A JSON null id, or an id whose text is "null", returns null without any exception or
            // error report.
            if (!prod_obj.isNull("id")) {
                if (!prod_obj.getString("id").equals("null")) {

                    product = new Product();
                    product.setId(prod_obj.getString("id"));
                    product.setTitle(String.valueOf(Html.fromHtml(prod_obj.getString("name"))));
                    product.setDescription(prod_obj.getString("description"));
                    product.setModel(prod_obj.getString("model"));
                    product.setSku(prod_obj.getString("sku"));
                    // "price" becomes the compare-at price, which is the undiscounted figure.
                    product.setCompareAtPrice(StringUtils.parsePrice(prod_obj.getString("price")));
                    try {
                        // "special" is either the boolean false, meaning no offer, or a price
                        // string. A string such as "450.00" makes getBoolean throw, and the catch
                        // parses it as the special price. A boolean true sets no special price. A
                        // missing "special" also fails inside the catch and nulls the whole
                        // product.
                        boolean offer_in_effect = prod_obj.getBoolean("special");
                        if (offer_in_effect == false) {
                            product.setSpecialPrice(StringUtils.parsePrice(prod_obj.getString("price")));
                        }
                    } catch (Exception e) {
                        product.setSpecialPrice(StringUtils.parsePrice(prod_obj.getString("special")));
                    }
                    product.setImageUrl(prod_obj.getString("image"));
                    JSONArray imageObjs = prod_obj.getJSONArray("images");

                    ArrayList<Product.Attribute> list = new ArrayList<>();

                    for (int l = 0; l < imageObjs.length(); l++) {

                        String url = imageObjs.get(l).toString();
                        // Only URLs that contain both the storage host and the fetch host are
                        // rebuilt. The text from the storage host onward is URL-decoded and the
                        // fetch prefix is put in front, so an encoded "a%20b.jpg" tail becomes "a
                        // b.jpg". Any other URL is kept as given.
                        int pos = url.indexOf("kartrocket-mtp.s3.amazonaws.com");

                        if (pos > -1 && url.contains("res.cloudinary")) {
                            try {
                                String encode_img = "http://res.cloudinary.com/kartrocket/image/fetch/http://" + URLDecoder.decode(url.substring(pos), "UTF-8");
                                list.add(new Product.Attribute(encode_img));
                            } catch (UnsupportedEncodingException e) {
                                // If UTF-8 decoding is not supported, the raw URL is kept rather
                                // than losing the image.
                                list.add(new Product.Attribute(url));
                            }
                        } else {
                            list.add(new Product.Attribute(url));
                        }

                    }

                    product.setImages(list);

                    product.setManufacturer(prod_obj.getString("manufacturer"));
                    product.setDescription(prod_obj.getString("description"));

                    product.setPoints(prod_obj.getString("points"));
                    product.setReward(prod_obj.getString("reward"));

                    // A JSON null manufacturer reads back from getString as the text "null", so it
                    // is shown as "-".
                    if (product.getManufacturer().equals("null")) {
                        product.setManufacturer("-");
                    }

                    // The quantity arrives as a string. A non-numeric value throws, and the outer
                    // catch discards the whole product.
                    int product_quantity = Integer.parseInt(prod_obj.getString("quantity"));

                    if (product_quantity > 0) {
                        product.setInStock(true);
                    } else {
                        product.setInStock(false);
                    }

                    product.setStockQuantity(product_quantity);

                    ArrayList<Pair> attributes = new ArrayList<>();
                    Pair pair;

                    JSONArray attrGroups = prod_obj.getJSONArray("attribute_groups");
                    // Flattens every group's "attribute" array into one name/value list, dropping
                    // the group boundaries.
                    for (int groupNum = 0; groupNum < attrGroups.length(); groupNum++) {
                        JSONArray attrgroup = attrGroups.getJSONObject(groupNum).getJSONArray("attribute");
                        for (int attrnum = 0; attrnum < attrgroup.length(); ++attrnum) {
                            pair = new Pair();
                            JSONObject attr_obj = (JSONObject) attrgroup.get(attrnum);
                            // From API level 24 the mode-taking fromHtml is used; older levels
                            // only have the single-argument form. Both decode entities and tags in
                            // the same way here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                pair.setName(Html.fromHtml(attr_obj.getString("name"), Html.FROM_HTML_MODE_LEGACY).toString());
                            } else {
                                pair.setName(Html.fromHtml(attr_obj.getString("name")).toString());
                            }
                            if (attr_obj.getString("text") != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    pair.setValue(Html.fromHtml(attr_obj.getString("text"), Html.FROM_HTML_MODE_LEGACY).toString());
                                } else {
                                    pair.setValue(Html.fromHtml(attr_obj.getString("text")).toString());
                                }
                            } else {
                                pair.setValue("");
                            }
                            attributes.add(pair);
                            // The same list is stored again on every pass. If no group has
                            // attributes, setAttributes is never called and the product keeps its
                            // default.
                            product.setAttributes(attributes);
                        }
                    }

                    Rating rating;
                    ArrayList<Rating> bulkPrices = new ArrayList<>();

                    JSONArray discounts = prod_obj.getJSONArray("discounts");
                    // Each discount tier is stored as a Rating: the minimum quantity and the unit
                    // price at that quantity.
                    for (int bulkPriceCount = 0; bulkPriceCount < discounts.length(); bulkPriceCount++) {
                        rating = new Rating();
                        JSONObject bulkPriceObject = (JSONObject) discounts.get(bulkPriceCount);
                        rating.setQuantity(Integer.parseInt(bulkPriceObject.getString("quantity")));
                        rating.setPrice(StringUtils.parsePrice(bulkPriceObject.getString("price")));
                        bulkPrices.add(rating);
                    }
                    product.setBulkPrices(bulkPrices);

                    ArrayList<FormField> fields = new ArrayList<>();
                    JSONArray formFields = prod_obj.getJSONArray("options");
                    // looping through All fields
                    for (int i = 0; i < formFields.length(); i++) {
                        JSONObject field = formFields.getJSONObject(i);
                        FormField ko_field = new FormField();

                        ko_field.setLabel(field.getString("name"));
                        ko_field.setOptionId(field.getString("option_id"));
                        ko_field.setProductOptionId(field.getString("product_option_id"));
                        field.getString("required");
                        String opt_type = field.getString("type");
                        // Option types map onto UI field kinds. An unrecognised type hits continue
                        // before it is added, so that option is dropped silently rather than
                        // failing the product.
                        if (opt_type.equals("textarea") || opt_type.equals("text")) {
                            ko_field.setFieldType(FormField.FieldType.TEXT_INPUT);
                        } else if (opt_type.equals("select") || opt_type.equals("radio")) {
                            ko_field.setFieldType(FormField.FieldType.GENERAL_PICKER);
                        } else if (opt_type.equals("datetime")) {
                            ko_field.setFieldType(FormField.FieldType.DATE_TIME_PICKER);
                        } else if (opt_type.equals("checkbox")) {
                            ko_field.setFieldType(FormField.FieldType.CHECK_BOX);
                        } else if (opt_type.equals("image")) {
                            ko_field.setFieldType(FormField.FieldType.IMAGE);
                        } else if (opt_type.equals("date")) {
                            ko_field.setFieldType(FormField.FieldType.DATE);
                        } else {
                            continue;
                        }
                        // Any "required" value other than "0" counts as mandatory, including a
                        // missing value's text.
                        ko_field.setMandatory(!field.getString("required").equals("0"));

                        ArrayList<Option> options = new ArrayList<>();
                        // Only choice-based types read "option_value"; text and date fields never
                        // get setOptions called.
                        if (opt_type.equals("radio") || opt_type.equals("select") || opt_type.equals("checkbox") || opt_type.equals("image")) {
                            JSONArray fieldOptions = field.getJSONArray("option_value");
                            // looping through All choices
                            for (int j = 0; j < fieldOptions.length(); j++) {
                                JSONObject option = fieldOptions.getJSONObject(j);
                                Option ko_option = new Option();
                                ko_option.setName(String.valueOf(Html.fromHtml(option.getString("name"))));

                                ArrayList<String> imagesURLOption = new ArrayList<>();
                                String imageUrl = option.getString("image");
                                imagesURLOption.add(imageUrl);
                                ko_option.setImages(imagesURLOption);

                                ko_option.setOptionValueId(option.getString("option_value_id"));
                                ko_option.setProductOptionValueId(option.getString("product_option_value_id"));
                                String priceSign = option.getString("price_prefix");
                                ko_option.setPricePrefix(priceSign);
                                ko_option.setQuantity(option.getString("quantity"));
                                // Option stock is parsed from the string quantity. A non-numeric
                                // value nulls the whole product. Any quantity of 1 or more is
                                // available.
                                int quantity = Integer.parseInt(ko_option.getQuantity());
                                boolean availability = quantity > 0;
                                ko_option.setAvailable(availability);

                                // An option is kept when it is unavailable or when
                                // AppState.hideAvailableOptions is false. With the flag set, only
                                // out-of-stock options stay in the list.
                                if (!ko_option.isAvailable() || !AppState.hideAvailableOptions) {
                                    try {
                                        // As with "special", "price" is false for no surcharge,
                                        // which sets 0, or a string. A string makes getBoolean
                                        // throw, so the field is marked as having priced options
                                        // and the amount is parsed after removing "Rs.". A true
                                        // value leaves the price unset.
                                        boolean optionPrice = option.getBoolean("price");
                                        if (optionPrice == false) {
                                            ko_option.setPrice(0f);
                                        }
                                    } catch (Exception e) {
                                        ko_field.setHasPricedOptions(true);
                                        ko_option.setPrice(StringUtils.parsePrice(option.getString("price").replace("Rs.", "")));
                                    }

                                    options.add(ko_option);
                                }
                            }
                            ko_field.setOptions(options);
                        }
                        fields.add(ko_field);
                    }

                    product.setFormFields(fields);

                    // "href" and "sizeChart" are optional. A size chart URL is taken only when the
                    // chart's status is true.
                    if (prod_obj.has("href")) {
                        String href = prod_obj.getString("href");
                        product.setUrl(href);
                    }

                    if (prod_obj.has("sizeChart")) {
                        JSONObject sizeChartObj = prod_obj.getJSONObject("sizeChart");
                        boolean status = sizeChartObj.getBoolean("status");
                        if (status) {
                            JSONObject sizeChart = sizeChartObj.getJSONObject("sizechart");
                            String url = sizeChart.getString("sc_popup");
                            product.setSizeChartUrl(url);
                        }
                    }
                }
            }


        } catch (Exception e) {
            // Any failure above is printed and reported, and the partly built product is discarded
            // so callers see null.
            e.printStackTrace();
            ErrorReporter.report(e);
            product = null;
        }
        return product;
    }

    /**
     * Builds the listing from "products"; a product that fails to parse is skipped and the loop
     * carries on.
     */
    public static ArrayList<Product> parseProducts(JSONObject jsonObject) {
        // Declared outside the loop and reassigned for each entry; the list never holds the same
        // instance twice.
        Product product = null;
        ArrayList<Product> productListDetail = new ArrayList<>();
        try {
            // Without a "products" array, the catch below returns the empty list.
            JSONArray productArray = jsonObject.getJSONArray("products");
            JSONObject productObject;
            for (int i = 0; i < productArray.length(); i++) {
                // A product with a missing or malformed field is skipped alone; the rest still list
                try {
                    productObject = productArray.getJSONObject(i);
                    product = new Product();
                    product.setId(productObject.getString("product_id"));
                    String productName = StringUtils.formatName(productObject.getString("name"));
                    product.setTitle(productName);

                    // "zoom_thumb" is used only when it holds an http or https address; otherwise
                    // the plain "thumb" field is used.
                    String imgUrl = productObject.getString("zoom_thumb");
                    if (!imgUrl.contains("http://") && !imgUrl.contains("https://")) {
                        imgUrl = productObject.getString("thumb");
                    }
                    product.setImageUrl(imgUrl);
                    int product_quantity = productObject.getInt("quantity");
                    product.setQuantity(product_quantity);

                    // With hideOutOfStock off, every product is listed. With it on, only a
                    // quantity of exactly 0 is excluded, so a quantity of -1 is still listed. Both
                    // branches then apply the same price and special rules as parseProduct.
                    if (!AppConfig.hideOutOfStock) {
                        product.setCompareAtPrice(StringUtils.parsePrice(productObject.getString("price")));
                        try {
                            boolean offer_in_effect = productObject.getBoolean("special");
                            if (offer_in_effect == false) {
                                product.setSpecialPrice(StringUtils.parsePrice(productObject.getString("price")));
                            }
                        } catch (Exception e) {
                            product.setSpecialPrice(StringUtils.parsePrice(productObject.getString("special")));
                        }
                        productListDetail.add(product);

                    } else if (productObject.getInt("quantity") != 0) {

                        product.setCompareAtPrice(StringUtils.parsePrice(productObject.getString("price")));
                        try {
                            boolean offer_in_effect = productObject.getBoolean("special");
                            if (offer_in_effect == false) {
                                product.setSpecialPrice(StringUtils.parsePrice(productObject.getString("price")));
                            }
                        } catch (Exception e) {
                            product.setSpecialPrice(StringUtils.parsePrice(productObject.getString("special")));
                        }
                        productListDetail.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productListDetail;
    }

    /**
     * As in parseProducts, a failure on one product skips only that product and the loop carries
     * on.
     */
    public static ArrayList<Product> parseNewProducts(JSONObject jsonObject) {
        Product product = null;
        // The raw list is returned under the declared Product type; only Product instances are
        // added to it.
        ArrayList productListDetail = new ArrayList<>();
        try {
            JSONArray productArray = jsonObject.getJSONArray("products");
            JSONObject productObject;
            for (int i = 0; i < productArray.length(); i++) {
                try {
                    // The first block reads identity and stock. A failure here skips the entry
                    // before the price and option fields are read.
                    productObject = productArray.getJSONObject(i);
                    product = new Product();
                    product.setId(productObject.getString("id"));
                    String productName = StringUtils.formatName(productObject.getString("name"));
                    product.setTitle(productName);
                    product.setSku(productObject.getString("sku"));
                    product.setImageUrl(productObject.getString("image"));
                    product.setUrl(productObject.getString("href"));

                    int product_quantity = productObject.getInt("quantity");
                    product.setQuantity(product_quantity);

                    // In stock means a quantity above 0, so with hideOutOfStock on, both 0 and
                    // negative quantities are left out here.
                    if (productObject.getInt("quantity") > 0) {
                        product.setInStock(true);
                    } else {
                        product.setInStock(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    if (!AppConfig.hideOutOfStock || product.isInStock()) {

                        product.setCompareAtPrice(StringUtils.parsePrice(productObject.getString("price")));
                        try {
                            boolean offer_in_effect = productObject.getBoolean("special");
                            if (offer_in_effect == false) {
                                product.setSpecialPrice(StringUtils.parsePrice(productObject.getString("price")));
                            }
                        } catch (Exception e) {
                            // Unlike the other parsers, a missing or unparseable "special" does
                            // not drop the product. It falls back to the compare-at price, which
                            // means no discount.
                            try {
                                product.setSpecialPrice(StringUtils.parsePrice(productObject.getString("special")));
                            } catch (Exception e1) {
                                product.setSpecialPrice(product.getCompareAtPrice());
                            }

                        }


                        ArrayList<FormField> fields = new ArrayList<>();
                        JSONArray formFields = productObject.getJSONArray("options");
                        // looping through All fields
                        for (int i1 = 0; i1 < formFields.length(); i1++) {
                            JSONObject field = formFields.getJSONObject(i1);
                            FormField formField = new FormField();

                            formField.setLabel(field.getString("name"));
                            formField.setOptionId(field.getString("option_id"));
                            formField.setProductOptionId(field.getString("product_option_id"));
                            // The option type string is kept in the field's default value and
                            // tested below. "required" counts only when it is exactly "1".
                            formField.setDefaultValue(field.getString("type"));
                            formField.setRequired(field.getString("required").equals("1"));

                            ArrayList<Option> options = new ArrayList<>();
                            // Only "select" options are added to fields. Every other type is read
                            // but dropped.
                            if (formField.getDefaultValue().equals("select")) {
                                JSONArray fieldOptions = field.getJSONArray("option_value");

                                // looping through All choices
                                for (int j = 0; j < fieldOptions.length(); j++) {
                                    JSONObject option = fieldOptions.getJSONObject(j);
                                    Option choice = new Option();
                                    choice.setName(option.getString("name"));
                                    choice.setImage(option.getString("image"));
                                    choice.setOptionValueId(option.getString("option_value_id"));
                                    choice.setProductOptionValueId(option.getString("product_option_value_id"));
                                    try {
                                        boolean optionPrice = option.getBoolean("price");
                                        if (optionPrice == false) {
                                            // A false "price" gives the choice the product's
                                            // selling price, not 0 as in parseProduct. A price
                                            // string is parsed after removing "Rs.".
                                            choice.setPrice(product.getSellingPrice());
                                        }
                                    } catch (Exception e) {
                                        choice.setPrice(StringUtils.parsePrice(option.getString("price").replace("Rs.", "")));
                                    }
                                    choice.setQuantity(option.getString("quantity"));
                                    choice.setPricePrefix(option.getString("price_prefix"));

                                    options.add(choice);
                                }
                                formField.setOptions(options);
                                // only select fields are kept
                                fields.add(formField);
                            }
                        }

                        product.setFormFields(fields);

                        JSONArray imageObjs = productObject.getJSONArray("images");

                        ArrayList<Product.Attribute> attributes = new ArrayList<>();

                        // Image URLs are stored as given, with no host rewriting as in
                        // parseProduct.
                        for (int l = 0; l < imageObjs.length(); l++) {
                            attributes.add(new Product.Attribute(imageObjs.get(l).toString()));
                        }

                        product.setImages(attributes);
                        product.setDescription(productObject.getString("description"));

                        // A product is added only after every field in this block parses. A
                        // failure anywhere in it, including the options or images, drops the
                        // product.
                        productListDetail.add(product);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return productListDetail;
    }


}
