/*
 * Builds Product objects from store JSON: parseProduct reads one product under the "product" key,
 * and parseProducts reads a list under "products". In parseProduct, core fields must parse or the
 * result is null. Variations, attributes and specifications sit in their own try blocks, so a
 * failure there leaves a partly filled product. parseProducts keeps only products with a non-zero
 * price and sorts them. It stores its result in the static productList, which each call replaces.
 */
package com.qualaro.robin.api;

import com.qualaro.model.FormField;
import com.qualaro.model.Option;
import com.qualaro.model.Product;
import com.qualaro.model.Specification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns store-API product JSON into Product objects. Several fields get values from differently
 * named keys, so read each mapping as written.
 */
public class WooCommerceParser {
	/**
	 * Holds the list from the most recent parseProducts call, so a second call discards the
	 * earlier list.
	 */
	static ArrayList<Product> productList;
	static String emptyText = "";

	public static Product parseProduct(JSONObject dict) {

		Product product = null;

		try {
			product = new Product();
			// A missing or JSON-null "product" returns null before any field is read.
			if(dict.isNull("product"))return null;
			JSONObject product_dict = dict.getJSONObject("product");
			product.setTitle(product_dict.getString("name"));
			product.setId(String.valueOf(product_dict.getInt("id")));
			product.setDescription(product_dict.getString("description"));
			product.setUrl(product_dict.getString("permalink"));
			product.setVendor("");
			product.setInStock(product_dict.getBoolean("in_stock"));
			// Categories are kept as the JSON text of the whole array, not as separate entries.
			product.setCategories(product_dict.getJSONArray("categories").toString());
			product.setRatingCount(product_dict.getInt("rating_count"));// = rating_count
			// average_rating and price must be numeric. An empty or non-numeric string makes
			// parseFloat throw, and the whole product comes back null.
			product.setRating(Float.parseFloat(product_dict.getString("average_rating"))); // = average_rating
			product.setOriginalPrice(Float.parseFloat(product_dict.getString("price")));// = price
			// Each parsed product starts with a cart count of one.
			product.setCartCount(1);
			
			// Compare-at price comes from the first variation's regular_price. Example: price "0",
			// variation regular_price "20", sale_price "15" gives original price 15 and compare-at
			// 20.
			try {
				JSONArray variations = product_dict.getJSONArray("variations");
				if (variations.length() > 0) {
					try {
						if (variations.length() > 0) {
							JSONObject variation = variations.getJSONObject(0);
							product.setCompareAtPrice(Float.parseFloat(variation.getString("regular_price")));
							if (product.getOriginalPrice() == 0) {
								product.setOriginalPrice(Float.parseFloat(variation.getString("sale_price")));
							}
						}
					}catch(Exception ex) {
						// If the first variation cannot be read, the product's own regular_price
						// is used instead, and an empty string gives 0.
						String avg_rating = product_dict.getString("regular_price");
						if(avg_rating.length() > 0){
							product.setCompareAtPrice(Float.parseFloat(avg_rating));
						} else {
							product.setCompareAtPrice(0f);
						}
					}
				} else {
					String avg_rating = product_dict.getString("regular_price");
					if(avg_rating.length() > 0){
						product.setCompareAtPrice(Float.parseFloat(avg_rating));
					} else {
						product.setCompareAtPrice(0f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parse images for products into attributes
			ArrayList<Product.Attribute> images = new ArrayList<Product.Attribute>();
			// Unlike the blocks above, a missing "images" array throws JSONException to the outer
			// catch, so the whole product becomes null.
			JSONArray _images = product_dict.getJSONArray("images");
			for (int i = 0; i < _images.length(); i++) {
				JSONObject row = _images.getJSONObject(i);
				String src = row.getString("src");
				Product.Attribute attribute = new Product.Attribute(src);
				images.add(attribute);
			}
			product.setAttributes(images);
			
			try {
				// Only digits are kept, so "AB-12-3" becomes "123"; a missing key gives an empty
				// SKU.
				product.setSku(product_dict.getString("sku").replaceAll("\\D+",""));
			} catch (Exception e) { product.setSku(""); }
			
			// Each related id is passed to addImage as a decimal string; a missing related_ids
			// array nulls the product.
			JSONArray related = product_dict.getJSONArray("related_ids");
			for (int i=0; i<related.length(); i++){
				int id = related.getInt(i);
				product.addImage(String.valueOf(id));
			}
			
			// Let's parse attributes
			try {
				JSONArray attributeArray = product_dict.getJSONArray("attributes");
				List<FormField> attributes = new ArrayList<FormField>();
				for (int i = 0; i < attributeArray.length(); i++) {			
					// Every attribute becomes an enabled, unvalidated form field labelled with its
					// name, even when it has no options.
					FormField attribute = new FormField();
					JSONObject thisdict = attributeArray.getJSONObject(i);
					attribute.setLabel(thisdict.getString("name"));
					attribute.setEnabled(true);
					attribute.setValidated(false);
					attributes.add(attribute);
					
					// parse options only if this attr is used for variations
					if (thisdict.getBoolean("variation")) {
						JSONArray options = thisdict.getJSONArray("options");
						for (int j = 0; j < options.length(); j++) {
							String Name = thisdict.getJSONArray("options").get(j).toString();
							Option opt = new Option();
							opt.setKey(Name);
							opt.setSelected(true);
							attribute.addChoice(opt);
						}
					}
					if (attribute.getChoices().size() > 0) {
						attribute.addOption(attribute.getChoices().get(0));
					}
				}
				product.setFormFields(attributes);

	            // Let's parse out the variations now.
				List<Specification> specifications = new ArrayList<Specification>();
	            JSONArray _productVariations = product_dict.getJSONArray("variations");
	            // Each variation has its own try, so one bad variation is logged and skipped
	            // without dropping the rest.
	            for (int i = 0; i < _productVariations.length(); i++) {
	            	try {
		            	JSONObject _variation = _productVariations.getJSONObject(i);
		            	Specification specification = new Specification();
		            	specification.setValue(String.valueOf(_variation.getLong("id")));
		            	// Set price, but use standard price for compare value
		            	specification.setMaxValue(Float.valueOf(_variation.getString("price")));
		            	if (_variation.isNull("regular_price")) {
		            		specification.setMinValue(specification.getMaxValue());
		            	} else {
		            		specification.setMinValue(Float.valueOf(_variation.getString("regular_price")));
		            	}
						// A stock_quantity of -1 is treated as 100 available. A JSON-null quantity
						// makes getInt throw, which skips the variation.
						if (_variation.getInt("stock_quantity") != -1) {
							specification.setPriority(_variation.getInt("stock_quantity"));
						} else {
							specification.setPriority(100);
						}
						// Only variations with positive stock are added to the list; those marked
						// unselectable are dropped here.
						if (specification.getPriority() > 0) {
							specification.setSelectable(true);
							// Build the name from the options of the variation's attributes
							String variationName = "";
							for (int k = 0; k < _variation.getJSONArray("attributes").length(); k++) {
								if (variationName.length() > 0) {
									variationName += " / ";
								}
								// Option values are joined with " / ", so options "Red" and "L"
								// give "Red / L".
								variationName += _variation.getJSONArray("attributes").getJSONObject(k).getString("option");
							}
							specification.setName(variationName);
							specifications.add(specification);
						} else {
							specification.setSelectable(false);
						}	
	            	} catch (Exception e) { e.printStackTrace(); }
	            }
			
				// Reached only if every attribute parsed, so an attribute error leaves the
				// specifications unset.
				product.setSpecifications(specifications);
			} catch (Exception ex) {
				ex.printStackTrace();
			}					
		}
		catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			product = null;
		}
		return product;
	}
	public static ArrayList<Product> parseProducts(JSONObject dict)
	{	
		productList = new ArrayList<Product>();
		try {
			JSONArray products = dict.getJSONArray("products");
            for (int i=0; i < products.length(); i++) {
            	JSONObject product_dict = products.getJSONObject(i);
            	Product product = new Product();
            	// Errors in these core fields are logged and the loop continues with a partly
            	// filled product, unlike in parseProduct.
            	try{
                	product.setTitle(product_dict.getString("name"));
	    			product.setId(String.valueOf(product_dict.getInt("id")));
	    			product.setOriginalPrice(Float.parseFloat(product_dict.getString("price")));// = price
	    			product.setRatingCount(product_dict.getInt("rating_count"));// = rating_count
	    			product.setRating(Float.parseFloat(product_dict.getString("average_rating"))); // = average_rating
	    			product.setCategories(product_dict.getJSONArray("categories").toString());
	    			// featured_src takes precedence; otherwise the first entry in images supplies
	    			// the image URL.
	    			if (product_dict.has("featured_src")) {
	    				product.setImageUrl(product_dict.getString("featured_src"));
	    			} else if (product_dict.getJSONArray("images").length() > 0) {
        				product.setImageUrl(product_dict.getJSONArray("images").getJSONObject(0).getString("src"));
	    			}
	    			product.setVendor("");
	    			product.setInStock(product_dict.getBoolean("in_stock")); 
                } catch (Exception e) { e.printStackTrace(); }
            	
            	// This lookup is outside the inner try. A missing variations array jumps to the
            	// outer catch, which ends the loop and returns the products gathered so far,
            	// unsorted.
            	JSONArray variations = product_dict.getJSONArray("variations");
            	if (variations.length() > 0) {
            		JSONObject variation = variations.getJSONObject(0);
            		try {
            			product.setCompareAtPrice(Float.parseFloat(variation.getString("regular_price")));
            			if (product.getOriginalPrice() == 0) {
            				// A zero product price falls back to the first variation's price.
            				product.setOriginalPrice(Float.parseFloat(variation.getString("price")));
            			}
            		} catch(Exception e) { 
            			product.setCompareAtPrice(0f); 
            		}
            	} else {
            		product.setCompareAtPrice(0f);
            	}
            	
            	// Skip products without a price
            	if (product.getOriginalPrice() != 0) {
            		try {
            			product.setSku(product_dict.getString("sku").replaceAll("\\D+",""));
            		} catch (Exception e) { product.setSku(""); }
            		
            		// Products whose price is still 0 after the fallback are never added.
            		productList.add(product);
            	}                
            }
            // Ordering follows Product's natural ordering.
            Collections.sort(productList);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return productList;
	}
}
