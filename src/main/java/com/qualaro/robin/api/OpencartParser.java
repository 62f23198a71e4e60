/*
 * Maps store product JSON into Product models: parseProduct reads one detailed product under the
 * key product, and parseProducts reads a listing under products. Both derive the sale price from a
 * special field that is either false or a price string. Both turn product options into FormField
 * objects with Option choices, and wrap image URLs as Attribute values. parseProduct treats any
 * failure as fatal and returns null after reporting it, while parseProducts drops only the failing
 * entry and returns whatever parsed.
 */
package com.qualaro.robin.api;

import android.os.Build;
import android.text.Html;

import com.crash.reporting.ErrorReporter;
import com.qualaro.model.AppConfig;
import com.qualaro.model.FormField;
import com.qualaro.model.Option;
import com.qualaro.model.Pair;
import com.qualaro.model.Product;
import com.qualaro.model.Product.Attribute;
import com.qualaro.model.Rating;
import com.qualaro.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpencartParser
{
    public static Product parseProduct(JSONObject root)
    {
        Product product = null;

        ArrayList<Attribute> ratingAttributes = new ArrayList<Attribute>();
        try {
            // parsing main root json object
            JSONObject productObject = (JSONObject) root.get("product");
            // A missing id, JSON null, or the literal string "null" all mean the product is
            // unavailable, and the caller receives null.
            if (productObject.isNull("id")) {
                // product not available, returing null object
                return null;
            } else if (productObject.getString("id").equals("null")) {
                return null;
            }

            // initialize product object
            product = new Product();
            product.setId(productObject.getString("id"));
            // Html.fromHtml decodes entities and strips tags from the name, e.g. Tom &amp; Jerry
            // becomes Tom & Jerry.
            product.setTitle(String.valueOf(Html.fromHtml(productObject.getString("name"))));
            product.setDescription(productObject.getString("description"));
            product.setModel(productObject.getString("model"));
            product.setSku(productObject.getString("sku"));
            // The compare-at price is always the regular price; the price actually charged is set
            // just below.
            product.setCompareAtPrice(StringUtils.parsePrice(productObject.getString("price")));

            try {
                // check product is on sale
                if (!productObject.getBoolean("special")) {
                    product.setOriginalPrice(StringUtils.parsePrice(productObject.getString("price")));
                }
            } catch (Exception ex) {
                // there is a special price set on product
                // setting special price as product's original price
                product.setOriginalPrice(StringUtils.parsePrice(productObject.getString("special")));
            }

            product.setImageUrl(productObject.getString("image"));

            JSONArray imagesArray = productObject.getJSONArray("images");
            ArrayList<Attribute> images = new ArrayList<Attribute>();

            for (int k = 0; k < imagesArray.length(); k++) {
                String value = imagesArray.get(k).toString();
                Attribute attribute = new Attribute(value);
                images.add(attribute);
            }

            product.setAttributes(images);
            product.setVendor(productObject.getString("vendor"));
            product.setDescription(productObject.getString("description"));
            product.setPoints(productObject.getString("points"));
            product.setReward(productObject.getString("reward"));
            // A vendor sent as the string null is shown as a dash.
            if (product.getVendor().equals("null")) {
                product.setVendor("-");
            }

            // quantity arrives as a string; a non-numeric value throws and voids the whole
            // product. Zero or less marks it out of stock, and the same number caps how many can
            // be ordered.
            int qty = Integer.parseInt(productObject.getString("quantity"));
            if (qty > 0)
                product.setInStock(true);
            else
                product.setInStock(false);

            product.setMaxCount(qty);

            ArrayList<Pair> bundles = new ArrayList<Pair>();
            // All attribute groups are flattened into one list of name/text pairs, with HTML
            // decoded in legacy mode on Android N and later and by the older single-argument call
            // before.
            JSONArray attributeGroup = productObject.getJSONArray("attribute_groups");
            for (int j = 0; j < attributeGroup.length(); j++) {
                JSONObject attributeGroupObject = attributeGroup.getJSONObject(j);
                JSONArray attributeArray = attributeGroupObject.getJSONArray("attribute");

                for (int i = 0; i < attributeArray.length(); i++) {
                    Pair attribute = new Pair();
                    JSONObject attributeObject = (JSONObject) attributeArray.get(i);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        attribute.setKey(Html.fromHtml(attributeObject.getString("name"), Html.FROM_HTML_MODE_LEGACY).toString());
                    } else {
                        attribute.setKey(Html.fromHtml(attributeObject.getString("name")).toString());
                    }
                    if (attributeObject.getString("text") != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            attribute.setValue(Html.fromHtml(attributeObject.getString("text"), Html.FROM_HTML_MODE_LEGACY).toString());
                        else
                            attribute.setValue(Html.fromHtml(attributeObject.getString("text")).toString());
                    } else {
                        attribute.setValue("");
                    }
                    bundles.add(attribute);
                    product.setBundles(bundles);
                }
            }

            ArrayList<Rating> options = new ArrayList<Rating>();
            // Each quantity discount tier is stored as a Rating: count holds the tier's quantity
            // and average its price.
            JSONArray optionArray = productObject.getJSONArray("discounts");
            for (int m = 0; m < optionArray.length(); m++) {
                Rating option = new Rating();
                JSONObject eachOption = (JSONObject) optionArray.get(m);
                option.setCount(Integer.parseInt(eachOption.getString("quantity")));
                option.setAverage(StringUtils.parsePrice(eachOption.getString("price")));
                options.add(option);
            }
            product.setOptions(options);

            ArrayList<FormField> formFields = new ArrayList<>();
            JSONArray optionsArray = productObject.getJSONArray("options");
            for (int s = 0; s < optionsArray.length(); s++) {
                JSONObject singleOption = optionsArray.getJSONObject(s);
                FormField formField = new FormField();
                formField.setLabel(singleOption.getString("name"));
                formField.setHint(singleOption.getString("option_id"));
                formField.setName(singleOption.getString("product_option_id"));
                String type = singleOption.getString("type");
                // Option types map to field types, e.g. radio becomes GENERAL_PICKER and datetime
                // DATE_TIME_PICKER; any unlisted type also falls back to GENERAL_PICKER.
                if (type.equals("textarea") || type.equals("text"))
                    formField.setType(FormField.FieldType.TEXT_INPUT);
                else if (type.equals("select") || type.equals("radio"))
                    formField.setType(FormField.FieldType.GENERAL_PICKER);
                else if (type.equals("datetime"))
                    formField.setType(FormField.FieldType.DATE_TIME_PICKER);
                else if (type.equals("checkbox"))
                    formField.setType(FormField.FieldType.CHECK_BOX);
                else if (type.equals("date"))
                    formField.setType(FormField.FieldType.DATE);
                else if (type.equals("image"))
                    formField.setType(FormField.FieldType.IMAGE);
                else
                    formField.setType(FormField.FieldType.GENERAL_PICKER); // other types are taken as general picker

                // enabled carries the required flag: any value except "0" counts as required.
                formField.setEnabled(!singleOption.getString("required").equals("0"));

                ArrayList<Option> choices = new ArrayList<>();
                // Date, date-time and text fields have no preset values, so option_value is not
                // read and their choices are never set; pickers, checkboxes and image options load
                // theirs.
                if (formField.getType() == FormField.FieldType.DATE || formField.getType() == FormField.FieldType.DATE_TIME_PICKER || formField.getType() == FormField.FieldType.TEXT_INPUT) {
                    // do nothing
                } else {
                    JSONArray choicesArray = singleOption.getJSONArray("option_value");
                    for (int r = 0; r < choicesArray.length(); r++) {
                        JSONObject singleChoice = choicesArray.getJSONObject(r);
                        Option option = new Option();
                        option.setKey(String.valueOf(Html.fromHtml(singleChoice.getString("name"))));
                        option.setNote(singleChoice.getString("image"));
                        option.setValue(singleChoice.getString("option_value_id"));
                        option.setDisplayText(singleChoice.getString("product_option_value_id"));
                        option.setCode(singleChoice.getString("price_prefix"));
                        option.setDescription(singleChoice.getString("quantity"));
                        // A choice is marked selected when its stock quantity is above zero; a
                        // non-numeric quantity throws and voids the whole product.
                        option.setSelected(Integer.parseInt(option.getDescription()) > 0);
                        try {
                            // price is false for a choice with no surcharge, giving 0; a price
                            // string makes getBoolean throw, and the catch marks the field
                            // answered and parses the string after removing Rs., e.g. Rs.50.00 is
                            // parsed as 50.00. A price of true leaves the choice price unset.
                            if (!singleChoice.getBoolean("price")) {
                                option.setPrice(0F);
                            }
                        } catch (Exception ex) {
                            formField.setAnswered(true);
                            option.setPrice(StringUtils.parsePrice(singleChoice.getString("price").replace("Rs.", "")));

                        }
                        choices.add(option);
                    }
                    formField.setChoices(choices);
                }
                formFields.add(formField);
            }

            product.setFormFields(formFields);

            // href is optional; without it the URL stays unset.
            if (productObject.has("href"))
                product.setUrl(productObject.getString("href"));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any missing field or parse error above lands here, so a partly filled product is
            // never returned.
            ErrorReporter.report(ex);
            product = null;
        }

        return product;
    }

    public static ArrayList<Product> parseProducts(JSONObject root) {
        ArrayList<Product> productList = new ArrayList<Product>();

        try {
            // parsing main json objects array
            JSONArray products = root.getJSONArray("products");

            for (int i = 0; i < products.length(); i++) {
                // A product with a missing or malformed field is skipped alone; the rest still list
                try {
                    JSONObject productObject = products.getJSONObject(i);
                    Product product = new Product();
                    product.setId(productObject.getString("id"));
                    // Listing names go through StringUtils.formatName rather than Html.fromHtml as
                    // in the detail parser.
                    product.setTitle(StringUtils.formatName(productObject.getString("name")));
                    product.setSku(productObject.getString("sku"));
                    product.setVendor(productObject.getString("vendor"));
                    product.setImageUrl(productObject.getString("image"));
                    product.setUrl("");
                    // getInt accepts either a JSON number or a numeric string here.
                    product.setStock(productObject.getInt("quantity"));

                    if (productObject.getInt("quantity") > 0) {
                        product.setInStock(true);
                    } else {
                        product.setInStock(false);
                    }

                    // When out-of-stock items are hidden, the product is dropped here before its
                    // prices and options are parsed.
                    if (AppConfig.hideOutOfStock && !product.isInStock())
                        continue;

                    product.setCompareAtPrice(StringUtils.parsePrice(productObject.getString("price")));
                    try {
                        // check product is on sale
                        if (!productObject.getBoolean("special")) {
                            product.setOriginalPrice(StringUtils.parsePrice(productObject.getString("price")));
                        }
                    } catch (Exception ex) {
                        // If special is neither false nor a parsable price, the sale price falls
                        // back to the compare-at price, so the original price is set unless
                        // special is true.
                        try {
                            product.setOriginalPrice(StringUtils.parsePrice(productObject.getString("special")));
                        }catch (Exception ex1){
                            product.setOriginalPrice(product.getCompareAtPrice());
                        }
                    }

                    ArrayList<FormField> formFields = new ArrayList<>();
                    JSONArray optionsArray = productObject.getJSONArray("options");
                    for(int s = 0;s<optionsArray.length();s++){
                        JSONObject singleOption = optionsArray.getJSONObject(s);
                        FormField formField = new FormField();
                        formField.setLabel(singleOption.getString("name"));
                        formField.setHint(singleOption.getString("option_id"));
                        formField.setName(singleOption.getString("product_option_id"));
                        // The raw option type is kept in defaultValue, and required counts only
                        // when it is "1", unlike the detail parser, which treats any value but "0"
                        // as required.
                        formField.setDefaultValue(singleOption.getString("type"));
                        formField.setValidated(singleOption.getString("required").equals("1"));
                        ArrayList<Option> choices = new ArrayList<>();

                        // Only select options are kept; options of every other type are left out
                        // of formFields entirely.
                        if(formField.getDefaultValue().equals("select")){
                            JSONArray singleChoiceArray = singleOption.getJSONArray("option_value");
                            for(int r = 0;r<singleChoiceArray.length();r++){
                                JSONObject singleChoice = singleChoiceArray.getJSONObject(r);
                                Option option = new Option();
                                option.setKey(singleChoice.getString("name"));
                                option.setNote(singleChoice.getString("image"));
                                option.setValue(singleChoice.getString("option_value_id"));
                                option.setDisplayText(singleChoice.getString("product_option_value_id"));
                                try {
                                    if (!singleChoice.getBoolean("price")) {
                                        // A choice without a surcharge is priced at the product's
                                        // sale price here, whereas the detail parser uses 0.
                                        option.setPrice(product.getOriginalPrice());
                                    }
                                } catch (Exception ex) {
                                    option.setPrice(StringUtils.parsePrice(singleChoice.getString("price").replace("Rs.", "")));
                                }
                                option.setDescription(singleChoice.getString("quantity"));
                                option.setCode(singleChoice.getString("price_prefix"));

                                choices.add(option);
                            }
                            formField.setChoices(choices);
                            formFields.add(formField);
                        }
                    }
                    product.setFormFields(formFields);

                    ArrayList<Attribute> images = new ArrayList<Attribute>();
                    JSONArray images_array = productObject.getJSONArray("images");

                    for (int k = 0; k < images_array.length(); k++) {
                        String value = images_array.get(k).toString();
                        Attribute att = new Attribute(value);
                        images.add(att);
                    }

                    product.setAttributes(images);
                    product.setDescription(productObject.getString("description"));
                    // The product is added only after every field above has parsed.
                    productList.add(product);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            // Reached when products is missing or not an array, in which case the empty list is
            // returned.
            ex.printStackTrace();
        }

        return productList;
    }

}
