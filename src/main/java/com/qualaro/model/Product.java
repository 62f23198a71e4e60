/*
 * Describes either a catalogue product or a cart line with one mutable object. Some fields are
 * public and read directly, others sit behind accessors, and two naming schemes of accessors write
 * the same fields. Because of that sharing, the order of setter calls matters: of two setters for
 * one field, the one that runs last decides its value. Lists start empty, boxed numbers may be
 * null, and primitives start at zero, as each declaration shows.
 */
package com.qualaro.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product, or a cart line. What the names hold, as every parser and screen uses them:
 * attributes = images, originalPrice = selling price, options = quantity price breaks,
 * maxCount = stock, available = has variants, bundles = attribute pairs, extraValue = the cart's
 * extra value. The KartRocket parser's names that mean the same job are joined to these.
 */
public class Product implements Comparable<Product> {

    /**
     * Public fields can be changed directly as well as through their accessors; both routes touch
     * the same value.
     */
    public String id;
    public String extraValue;
    public String variantTitle;
    public String currency;
    public String variantId;
    public String productType;
    public String imageUrl;
    public JSONObject metadata;
    public List<Attribute> attributes = new ArrayList<>();
    public List<FormField> formFields = new ArrayList<>();
    public List<Specification> specifications = new ArrayList<>();
    /**
     * A primitive, so getOriginalPrice and getSellingPrice box it into a Float that is never null
     * and is 0.0 when unset.
     */
    public float originalPrice;
    public float compareAtPrice;
    /**
     * Boxed and starts at 0; setCartCount(null) stores null, after which unboxing the value throws
     * a NullPointerException.
     */
    public Integer cartCount = 0;
    /**
     * 0 when unset; setMaxCount and setStockQuantity both write it.
     */
    public int maxCount;

    private String title;
    private String description;
    /**
     * Starts empty, not null, so getVendor and getManufacturer return "" until a vendor is set.
     */
    private String vendor = "";
    private String url;
    private String handle;
    private String sku;
    private String subtitle;
    private String model;
    private String categories;
    private String points;
    private String reward;
    private String optionValue;
    private String sizeChartUrl;
    private String dispatchTime;
    private String shippingTime;
    private float price;
    /**
     * Boxed and null until set, unlike price, so readers of getRating must allow for null.
     */
    private Float rating;
    private Integer ratingCount;
    private int reviewCount;
    /**
     * setQuantity writes stock while setStockQuantity writes maxCount, so the two quantity setters
     * do not share a field.
     */
    private int stock;
    private boolean inStock;
    private boolean available;
    private List<Rating> options = new ArrayList<>();
    private List<PriceTier> reviews = new ArrayList<>();
    private List<Pair> bundles = new ArrayList<>();
    private List<String> relatedIds = new ArrayList<>();

    /** An image: name is its URL, value its alt text. */
    public static class Attribute {
        public String name;
        /**
         * Alt text starts empty, so an image built with either constructor has a non-null value;
         * the no-argument constructor leaves name null.
         */
        public String value = "";

        public Attribute() {
        }

        public Attribute(String name) {
            this.name = name;
        }
    }

    /** Orders by title. */
    @Override
    public int compareTo(Product other) {
        // String.valueOf turns a null title into the text "null", so it sorts as that word instead
        // of throwing. Case is ignored, so "apple", "Bag", a null title and "zebra" sort in that
        // order.
        return String.valueOf(title).compareToIgnoreCase(String.valueOf(other.title));
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getHandle() { return handle; }
    public void setHandle(String handle) { this.handle = handle; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getVariantId() { return variantId; }
    public void setVariantId(String variantId) { this.variantId = variantId; }
    public String getVariantTitle() { return variantTitle; }
    public void setVariantTitle(String variantTitle) { this.variantTitle = variantTitle; }
    public String getExtraValue() { return extraValue; }
    public void setExtraValue(String extraValue) { this.extraValue = extraValue; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setProductType(String productType) { this.productType = productType; }
    public void setModel(String model) { this.model = model; }
    public void setCategories(String categories) { this.categories = categories; }
    public void setPoints(String points) { this.points = points; }
    public void setReward(String reward) { this.reward = reward; }
    public void setOptionValue(String optionValue) { this.optionValue = optionValue; }
    public void setSizeChartUrl(String sizeChartUrl) { this.sizeChartUrl = sizeChartUrl; }
    public void setDispatchTime(String dispatchTime) { this.dispatchTime = dispatchTime; }
    public void setShippingTime(String shippingTime) { this.shippingTime = shippingTime; }
    public void addImage(String relatedId) { relatedIds.add(relatedId); }

    public Float getOriginalPrice() { return originalPrice; }
    public void setOriginalPrice(float originalPrice) { this.originalPrice = originalPrice; }
    public Float getCompareAtPrice() { return compareAtPrice; }
    public void setCompareAtPrice(float compareAtPrice) { this.compareAtPrice = compareAtPrice; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public Float getRating() { return rating; }
    public void setRating(Float rating) { this.rating = rating; }
    public Integer getCartCount() { return cartCount; }
    public void setCartCount(Integer cartCount) { this.cartCount = cartCount; }
    public Integer getRatingCount() { return ratingCount; }
    public void setRatingCount(Integer ratingCount) { this.ratingCount = ratingCount; }
    public void setReviewCount(int reviewCount) { this.reviewCount = reviewCount; }
    public int getMaxCount() { return maxCount; }
    public void setMaxCount(int maxCount) { this.maxCount = maxCount; }
    public int getStock() { return stock; }
    public void setStock(int stock) { this.stock = stock; }
    public boolean isInStock() { return inStock; }
    public void setInStock(boolean inStock) { this.inStock = inStock; }
    public void setAvailable(boolean available) { this.available = available; }

    public List<Attribute> getAttributes() { return attributes; }
    public void setAttributes(List<Attribute> attributes) { this.attributes = attributes; }
    public void setFormFields(List<FormField> formFields) { this.formFields = formFields; }
    public List<Specification> getSpecifications() { return specifications; }
    public void setSpecifications(List<Specification> specifications) { this.specifications = specifications; }
    public List<Rating> getOptions() { return options; }
    public void setOptions(List<Rating> options) { this.options = options; }
    public List<PriceTier> getReviews() { return reviews; }
    public void setReviews(List<PriceTier> reviews) { this.reviews = reviews; }
    public List<Pair> getBundles() { return bundles; }
    public void setBundles(List<Pair> bundles) { this.bundles = bundles; }

    // The KartRocket parser's names, joined to the ones above where they mean the same
    public void setSpecialPrice(float specialPrice) { this.originalPrice = specialPrice; }
    public Float getSellingPrice() { return originalPrice; }
    /**
     * Replaces the image list reference, just as setAttributes with a List of Attribute does.
     */
    public void setImages(List<Attribute> images) { this.attributes = images; }
    public String getManufacturer() { return vendor; }
    public void setManufacturer(String manufacturer) { this.vendor = manufacturer; }
    public void setStockQuantity(int stockQuantity) { this.maxCount = stockQuantity; }
    public void setQuantity(int quantity) { this.stock = quantity; }
    /**
     * Swaps the price-break list, the same field that setOptions writes.
     */
    public void setBulkPrices(List<Rating> bulkPrices) { this.options = bulkPrices; }
    /**
     * The compiler picks the overload from the argument's static type: an ArrayList of Pair sets
     * bundles, while a List of Attribute sets the images.
     */
    public void setAttributes(ArrayList<Pair> pairs) { this.bundles = pairs; }
}
