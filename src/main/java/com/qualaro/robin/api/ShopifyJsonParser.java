/*
 * Turns Shopify-style JSON responses into the app's model objects: a list of order summaries
 * stored as Screen objects, one fully detailed Product, or a list of Products for listings. Each
 * variant becomes a Specification whose value is the variant id, name is the variant title,
 * maxValue is the price, minValue is the compare-at price and priority is the quantity a buyer may
 * take. Option arrays become FormField pickers whose Option choices are filtered by stock and by
 * feature flags. Several steps read global switches in AppState and AppConfig, and the list parser
 * also reads cart quantities through AppDatabaseDao and MyApplication. Most parsing errors are
 * caught and printed rather than thrown.
 */
package com.qualaro.robin.api;

import android.text.Html;
import android.util.Log;

import com.qualaro.agepopup.VariantOptions;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.FormField;
import com.qualaro.model.Option;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.model.Specification;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopifyJsonParser {

    /**
     * Builds one Screen per entry of the "orders" array, reusing Screen's fields for order id,
     * name, total, date, payment status and status URL. A missing key, or a total that
     * Float.valueOf cannot read, stops the loop, so the list holds only the orders before the bad
     * one. A missing "orders" array gives an empty list.
     */
    public static List<Screen> parseOrders(JSONObject response) {
        List<Screen> items = new ArrayList<>();
        try {
            JSONArray orderarr = response.getJSONArray("orders");
            for (int i = 0; i < orderarr.length(); i++) {
                JSONObject record = orderarr.getJSONObject(i);
                Screen order = new Screen();
                order.setOrderId(record.getString("order_id"));
                order.setName(record.getString("order_name"));
                order.setTotal(Float.valueOf(record.getString("total_price")));
                String createdAtDate = record.getString("created_at");
                // Keeps the text before the first "T", which for an ISO 8601 timestamp is the
                // calendar date alone; a value with no "T" is kept whole.
                createdAtDate = createdAtDate.split("T")[0];
                order.setDate(createdAtDate);
                order.setFinancialStatus(record.getString("financial_status"));
                order.setStatusUrl(record.getString("order_status_url"));
                items.add(order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds a detailed Product from the "product" object in this order: base fields, variants as
     * Specifications, option pickers, per-choice stock and price for single-option products,
     * images linked to variants, collapse of a lone default variant, and first-variant prices. Any
     * exception not caught inside these steps makes the method return null, so callers must handle
     * null.
     */
    public static Product parseProduct(JSONObject response) {
        Product product = null;
        List<Specification> specs = new ArrayList<>();
        try {
            JSONObject productJson = response.getJSONObject("product");
            product = new Product();
            product.setTitle(productJson.getString("title"));
            JSONObject imageobj = productJson.getJSONObject("image");
            product.setImageUrl(imageobj.getString("src"));
            product.setDescription(productJson.getString("body_html"));
            product.setVendor(productJson.getString("vendor"));
            product.setProductType(productJson.getString("product_type"));
            product.setId(productJson.getString("id"));
            // In stock is assumed here; only the lone-default-variant branch below changes it.
            product.setInStock(true);
            product.setHandle(productJson.getString("handle"));
            JSONArray variantsArr = productJson.getJSONArray("variants");
            // Holds the first variant with stock, and is recorded only when AppState.enableLogin
            // is set; it decides which option choices start selected.
            Specification firstSelectable=null;
            for (int k = 0; k < variantsArr.length(); k++) {
                // A failure inside one variant skips just that variant, leaving it out of specs.
                try {
                    JSONObject variantJson = variantsArr.getJSONObject(k);
                    Specification specification = new Specification();
                    try {
                        // The id is read as a number first and turned into its decimal text; if
                        // that fails, the string form is used.
                        specification.setValue(String.valueOf(variantJson.getLong("id")));
                    }catch (Exception e){
                        specification.setValue(variantJson.getString("id"));
                    }
                    specification.setName(variantJson.getString("title"));
                    specification.setMaxValue(Float.valueOf(variantJson.getString("price")));
                    // With no compare-at price, minValue equals the price, so the two values show
                    // no discount.
                    if(!variantJson.isNull("compare_at_price"))
                        specification.setMinValue(Float.valueOf(variantJson.getString("compare_at_price")));
                    else
                        specification.setMinValue(specification.getMaxValue());
                    String inventoryManagedType = variantJson.getString("inventory_management");

                    // Only variants tracked as "shopify" whose policy is not "continue" use
                    // inventory_quantity; untracked variants and those allowed to oversell get
                    // AppConfig.maxCartItems. Example: policy "deny" with quantity "0" gives
                    // priority 0, so the variant is not selectable.
                    if (inventoryManagedType.equals("shopify")) {
                        String inventoryPolicy = variantJson.getString("inventory_policy");
                        if (inventoryPolicy.equals("continue")) {
                            specification.setPriority(AppConfig.maxCartItems);
                        } else {
                            // A quantity that is not a whole number throws here and drops the
                            // variant through the catch below.
                            specification.setPriority(Integer.valueOf(variantJson.getString("inventory_quantity")));
                        }
                    } else {
                        specification.setPriority(AppConfig.maxCartItems);
                    }
                    try {
                        // Barcode and SKU are optional; helpText and unit keep their defaults when
                        // a key is null.
                        if (!variantJson.isNull("barcode")) {
                            specification.helpText = variantJson.getString("barcode");
                        }
                        if(!variantJson.isNull("sku")) {
                            specification.unit = variantJson.getString("sku");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Zero or negative stock marks the variant unselectable, but the variant is
                    // still kept in specs.
                    if (specification.getPriority() > 0) {
                        specification.setSelectable(true);
                        if (firstSelectable == null && AppState.enableLogin) {
                            firstSelectable = specification;
                        }
                    } else {
                        specification.setSelectable(false);
                    }
                    specs.add(specification);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            product.setSpecifications(specs);
            try {
                // "sizechart" is an optional extra; a failure reading it leaves the size chart
                // unset without stopping the parse.
                if (response.getJSONObject("product").has("sizechart")) {
                    product.setSizeChartUrl(response.getJSONObject("product").getString("sizechart"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The variant title defaults to the first variant's title, or to an empty string when there are
            // no variants.
            if (specs.size() > 0)
                product.setVariantTitle(specs.get(0).getName());
            else
                product.setVariantTitle("");
            product.setCartCount(1);
            // Each option becomes a general picker labelled with the option name; an optional
            // "type" goes into the default value and "custom_option" into the required flag.
            JSONArray optionsArr = productJson.getJSONArray("options");
            List<FormField> formFields = new ArrayList<>();
            for (int i = 0; i < optionsArr.length(); i++) {
                FormField formField = new FormField();
                JSONObject optionsAttr = optionsArr.getJSONObject(i);
                formField.setLabel(optionsAttr.getString("name"));
                if(optionsAttr.has("type")){
                    formField.setDefaultValue(optionsAttr.getString("type"));
                }
                if(optionsAttr.has("custom_option")){
                    formField.setRequired(optionsAttr.getBoolean("custom_option"));
                }
                formField.setType(FormField.FieldType.GENERAL_PICKER);
                formField.setEnabled(true);
                formField.setValidated(false);
                formFields.add(formField);
                for (int j = 0; j < optionsAttr.getJSONArray("values").length(); j++) {
                    Option choice = new Option();
                    choice.setKey(optionsAttr.getJSONArray("values").get(j).toString());
                    // Values containing both a space and "+" are left out of the choices when
                    // quantity breaks are on.
                    if (choice.getKey().contains(" ")) {
                        if (choice.getKey().contains("+") && AppState.quantityBreaksEnabled) {
                            continue;
                        }
                    }
                    formField.addChoice(choice);
                    // A choice is selected when its key, ignoring case, appears anywhere in the
                    // first selectable variant's title. For example, a title "Blue / M" selects
                    // "Blue" in a colour picker. If several keys match, the last one wins.
                    if (firstSelectable != null) {
                        if (firstSelectable.name.toLowerCase().contains(choice.getKey().toLowerCase())) {
                            formField.setSelectedOption(choice);
                        }
                    }
                }
                // The first remaining choice is also added as the field's option, so any field
                // with choices starts with one.
                if (formField.getChoices().size() > 0)
                    formField.addOption(formField.getChoices().get(0));
            }
            try {
                // With exactly one option, each choice is matched to the variant whose title
                // equals it, ignoring case. The choice then takes that variant's selectable flag,
                // stock as text, values list, price and compare-at price. k is the choice's index
                // and stays in step because the loop walks the same list.
                if (formFields.size() == 1) {
                    int k = 0;
                    for (Option choice :
                            formFields.get(0).getChoices()) {
                        for (Specification spec :
                                specs) {
                            try {
                                if (spec.getName().equalsIgnoreCase(choice.getKey())) {
                                    formFields.get(0).getChoices().get(k).setSelected(spec.isSelectable());
                                    formFields.get(0).getChoices().get(k).setDescription(spec.getPriority().toString());
                                    formFields.get(0).getChoices().get(k).setTags(spec.values);
                                    formFields.get(0).getChoices().get(k).setPrice(spec.getMaxValue());
                                    formFields.get(0).getChoices().get(k).setDiscount(spec.getMinValue());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e("exception",e.getMessage());
                            }

                        }
                        k++;

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            product.setFormFields(formFields);
            // Each image becomes an Attribute with its URL as name and its alt text as value; a
            // null alt becomes "", while a missing alt leaves value unset.
            JSONArray imagesArr = productJson.getJSONArray("images");
            List<Product.Attribute> attributes = new ArrayList<>();
            for (int i = 0; i < imagesArr.length(); i++) {
                JSONObject imageJson = imagesArr.getJSONObject(i);
                Product.Attribute attribute = new Product.Attribute();
                attribute.name = imageJson.getString("src");
                try {
                    if (imageJson.has("alt"))
                        if (!imageJson.isNull("alt"))
                            attribute.value = imageJson.getString("alt");
                        else
                            attribute.value="";
                }catch (Exception e){
                    e.printStackTrace();
                }
                attributes.add(attribute);
                // variant_ids is compared as its JSON text, so a variant matches when its id
                // occurs in that text; for example "[111,222]" contains "222". Each matched
                // variant collects the image URL in its values.
                String ids = imageJson.getJSONArray("variant_ids").toString();

                for (Specification spec : specs) {
                    if (ids.contains(spec.getValue())) {
                        spec.addValue(imageJson.getString("src"));
                    }
                }
            }
            product.attributes = attributes;
            if (variantsArr.length() > 0) {
                product.setAvailable(true);
            }
            // A lone variant titled "Default Title" (any case) or exactly "Default" means the
            // product has no real variants. Its id, stock limit and stock state move onto the
            // product, and the variant list is emptied.
            if (product.getSpecifications().size() == 1 && (product.getSpecifications().get(0).getName().equalsIgnoreCase("Default Title") || product.getSpecifications().get(0).getName().equals("Default"))) {
                Specification specification = product.getSpecifications().get(0);
                product.setVariantId(specification.getValue());
                product.setVariantTitle("");
                product.setMaxCount(specification.getPriority());
                product.setInStock(specification.isSelectable());
                product.setSpecifications(new ArrayList<Specification>());
                // With custom product options on, only a "Title" field with a single choice is
                // removed; otherwise every picker is dropped. Iterating a copy allows removal from
                // product.formFields inside the loop.
                if (AppState.customProductOptionsEnabled) {
                    List<FormField> copyOfFormField = new ArrayList(product.formFields);
                    for (FormField object :
                            copyOfFormField) {
                        if (object.getLabel().equalsIgnoreCase("Title") && object.getChoices().size() == 1) {
                            product.formFields.remove(copyOfFormField.indexOf(object));
                        }
                    }
                } else {
                    product.setFormFields(new ArrayList<FormField>());
                }

            }
            // Prices come from the first parsed variant and the SKU from the first variant's JSON;
            // with no variants, get(0) throws and the method returns null.
            product.setOriginalPrice(specs.get(0).getMaxValue());
            product.setCompareAtPrice(specs.get(0).getMinValue());
            product.setSku(variantsArr.getJSONObject(0).getString("sku"));
            // Price tiers are built from the finished product, so this step needs to stay after
            // prices and specifications are set.
            if(AppState.quantityBreaksEnabled){
                product.setOptions(VariantOptions.buildPriceTiers(product));
            }
            if (response.getJSONObject("product").has("dispatchTime")) {
                product.setDispatchTime(response.getJSONObject("product").getString("dispatchTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    /**
     * Builds listing Products from the "products" array. It skips unpublished entries, skips
     * products with no stock when AppState.showSplash is set, and skips out-of-stock products when
     * AppConfig.hideOutOfStock is set. A failure in one product skips only that product, and a
     * missing "products" key gives an empty list.
     */
    public static List<Product> parseProducts(JSONObject response) {
        List<Product> item = new ArrayList<>();

        try {
            if(!response.has("products")){
                return item;
            }
            JSONArray productsArr = response.getJSONArray("products");

            for (int i = 0; i < productsArr.length(); i++) {
                try {
                    Product product = new Product();
                    JSONObject singleData = (JSONObject) productsArr.get(i);
                    // An entry whose "published_at" is present but null is treated as unpublished
                    // and skipped; an entry without the key is kept.
                    if(singleData.has("published_at")){
                        if(singleData.isNull("published_at")){
                            continue;
                        }
                    }
                    // Html.fromHtml decodes entities and strips tags from the title.
                    product.setTitle(String.valueOf(Html.fromHtml(singleData.getString("title"))));
                    try {
                        if(singleData.has("image")) {
                            JSONObject imageobj = singleData.getJSONObject("image");
                            product.setImageUrl(imageobj.getString("src"));
                        }else {
                            product.setImageUrl("");
                        }
                    } catch (JSONException e) {
                        product.setImageUrl("");
                    }
                    product.setDescription(singleData.getString("body_html"));
                    if(singleData.has("vendor")) {
                        product.setVendor(singleData.getString("vendor"));
                    }else {
                        product.setVendor("");
                    }
                    if(singleData.has("product_type")) {
                        product.setProductType(singleData.getString("product_type"));
                    }else {
                        product.setProductType("");
                    }
                    if(singleData.has("sub_title")){
                        product.setSubtitle(singleData.getString("sub_title"));
                    }else {
                        // With no "sub_title", the subtitle repeats the description.
                        product.setSubtitle(product.getDescription());
                    }

                    product.setId(singleData.getString("id"));
                    // Starts false and turns true as soon as any variant below has positive stock.
                    product.setInStock(false);
                    product.setHandle(singleData.getString("handle"));
                    JSONArray variantsArr = singleData.getJSONArray("variants");
                    List<Specification> specs = new ArrayList<>();
                    // Collects the titles of variants with no stock; option values equal to one of
                    // these are left out of the pickers.
                    List<String> unavailable = new ArrayList();
                    for (int k = 0; k < variantsArr.length(); k++) {
                        try {
                            JSONObject variantJson = variantsArr.getJSONObject(k);
                            Specification specification = new Specification();
                            specification.setValue(variantJson.getString("id"));
                            specification.setName(variantJson.getString("title"));
                            specification.setMaxValue(Float.valueOf(variantJson.getString("price")));
                            if (variantJson.isNull("compare_at_price"))
                                specification.setMinValue(specification.getMaxValue());
                            else
                                specification.setMinValue(Float.valueOf(variantJson.getString("compare_at_price")));

                            // Uses the same stock rule as parseProduct, but compares names
                            // ignoring case and treats a missing inventory_management as
                            // untracked, which gives AppConfig.maxCartItems.
                            if(variantJson.has("inventory_management")) {
                                String inventoryManagedType = variantJson.getString("inventory_management");

                                if (inventoryManagedType.equalsIgnoreCase("shopify")) {
                                    String inventoryPolicy = variantJson.getString("inventory_policy");
                                    if (inventoryPolicy.equalsIgnoreCase("continue")) {
                                        specification.setPriority(AppConfig.maxCartItems);
                                    } else {
                                        specification.setPriority(Integer.valueOf(variantJson.getString("inventory_quantity")));
                                    }
                                }else {
                                    specification.setPriority(AppConfig.maxCartItems);
                                }
                            }else {
                                specification.setPriority(AppConfig.maxCartItems);
                            }

                            if (specification.getPriority() > 0) {
                                specification.setSelectable(true);
                                // The product counts as in stock when any variant has stock.
                                product.setInStock(true);
                            } else {
                                specification.setSelectable(false);
                                unavailable.add(specification.getName());
                            }

                            specs.add(specification);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Details are built only for products with stock, or for every product when
                    // AppState.showSplash is off; the rest are dropped.
                    if(product.isInStock() || !AppState.showSplash) {
                        product.setSpecifications(specs);
                        // When a database helper exists, the first variant's title is set and the
                        // cart quantity is loaded; with no variants, get(0) throws and the product
                        // is skipped.
                        if (MyApplication.getInstance().databaseHelper != null) {
                            product.setVariantTitle(specs.get(0).getName());
                            product.setCartCount(AppDatabaseDao.getCartItemQuantity(product, MyApplication.getInstance().databaseHelper));
                        }
                        JSONArray optionsArr = singleData.getJSONArray("options");
                        List<FormField> formFields = new ArrayList<>();
                        for (int j = 0; j < optionsArr.length(); j++) {
                            FormField formField = new FormField();
                            JSONObject optionsAttr = optionsArr.getJSONObject(j);
                            formField.setLabel(optionsAttr.getString("name"));
                            formField.setEnabled(true);
                            formField.setValidated(false);
                            formFields.add(formField);
                            for (int r = 0; r < optionsAttr.getJSONArray("values").length(); r++) {
                                Option choice = new Option();
                                choice.setKey(optionsAttr.getJSONArray("values").get(r).toString());
                                // A value is dropped only when it exactly equals an out-of-stock
                                // variant title, case included.
                                if (!unavailable.contains(choice.getKey())) {
                                    formField.addChoice(choice);
                                }

                            }
                            if (formField.getChoices().size() > 0)
                                formField.addOption(formField.getChoices().get(0));
                        }

                        product.setFormFields(formFields);
                        JSONArray imagesArr = singleData.getJSONArray("images");
                        List<Product.Attribute> attributes = new ArrayList<>();
                        for (int u = 0; u < imagesArr.length(); u++) {
                            JSONObject imageJson = imagesArr.getJSONObject(u);
                            Product.Attribute attribute = new Product.Attribute();
                            attribute.name = imageJson.getString("src");
                            attributes.add(attribute);
                        }
                        product.attributes = attributes;
                        // Falls back to the first gallery image when the "image" object was
                        // missing or unreadable.
                        if (product.imageUrl.length() == 0 && product.attributes.size() > 0) {
                            product.imageUrl = product.attributes.get(0).name;
                        }
                        if (variantsArr.length() > 0) {
                            product.setAvailable(true);
                        }
                        // Any single variant, whatever its title, collapses into the product
                        // itself. Its title becomes the variant title unless it is "default title"
                        // ignoring case, and the pickers are cleared.
                        if (product.getSpecifications().size() == 1) {
                            Specification specification = product.getSpecifications().get(0);
                            product.setVariantId(specification.getValue());

                            if(specification.getName().equalsIgnoreCase("default title"))
                                product.setVariantTitle("");
                            else
                                product.setVariantTitle(specification.name);

                            product.setMaxCount(specification.getPriority());
                            product.setInStock(specification.isSelectable());
                            product.setSpecifications(new ArrayList<>());
                            product.setFormFields(new ArrayList<>());
                        }
                        // Prices are read again from the first variant's JSON, and a null
                        // compare-at price falls back to the price. With no variants,
                        // getJSONObject(0) throws and the product is skipped.
                        product.setOriginalPrice(Float.parseFloat(variantsArr.getJSONObject(0).getString("price")));
                        if (variantsArr.getJSONObject(0).isNull("compare_at_price"))
                            product.setCompareAtPrice(Float.parseFloat(variantsArr.getJSONObject(0).getString("price")));
                        else
                            product.setCompareAtPrice(Float.parseFloat(variantsArr.getJSONObject(0).getString("compare_at_price")));
                        product.setSku(variantsArr.getJSONObject(0).getString("sku"));
                        // The cart quantity is read again just before the product is added.
                        if( !AppConfig.hideOutOfStock || product.isInStock()) {
                            product.setCartCount(AppDatabaseDao.getCartItemQuantity(product, MyApplication.getInstance().databaseHelper));
                            item.add(product);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
