/*
 * Checks that product detail and product list responses from each platform are read into the same
 * Product shape. Each test selects an app id and platform with use(), fetches from the backend
 * that BackendCase starts, and reads the result through ProductRouter. Search and collection calls
 * return JSON directly, while fetchProduct goes through a callback that await waits for. The last
 * tests also pass hand-written JSON to show that a product with a bad field is dropped while the
 * rest of the list survives.
 */
package com.qualaro.robin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualaro.model.AppConfig;
import com.qualaro.model.FormField;
import com.qualaro.model.Option;
import com.qualaro.model.Product;
import com.qualaro.model.Specification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Products of each platform, fetched from the backend and read through ProductRouter. */
@RunWith(RobolectricTestRunner.class)
public class ProductRouterTest extends BackendCase {

    /**
     * The mode says whether the second argument is a handle or an id. Any error fails the test.
     */
    private static Product product(String mode, String idOrHandle) {
        Reply<Product> reply = await(cb -> ApiClient.fetchProduct(mode, idOrHandle, cb));
        assertNull(reply.error);
        return reply.value;
    }

    private static List<Product> search(String query, String filter, String sort) {
        // Searches page 1 with an empty cursor, parsing with null and false as used for ordinary
        // lists here.
        return ProductRouter.parseProductList(ApiClient.searchProducts(query, 1, filter, sort, ""), null, false);
    }

    private static List<String> titles(List<Product> products) {
        List<String> titles = new ArrayList<>();
        for (Product product : products) titles.add(product.getTitle());
        return titles;
    }

    @Test
    public void shopifyProductAndList() {
        // The shirt has two specifications. The second has priority 4 and an image URL as its
        // first value, and the first form field's second choice is M.
        Product shirt = product("product_handle", "linen-shirt");
        assertEquals("7001", shirt.getId());
        assertEquals("Linen Shirt", shirt.getTitle());
        assertEquals(1299f, shirt.getOriginalPrice(), 0.001f);
        assertEquals(1599f, shirt.getCompareAtPrice(), 0.001f);
        List<Specification> sizes = shirt.getSpecifications();
        assertEquals(2, sizes.size());
        assertEquals(4, (int) sizes.get(1).getPriority());
        assertTrue(sizes.get(1).values.get(0).endsWith("linen-shirt-m.png"));
        assertEquals("M", shirt.formFields.get(0).getChoices().get(1).getKey());

        // A lone "Default Title" variant is folded into the product
        Product jacket = product("productid", "7002");
        // Folding gives the product the single variant's id and stock limit of 4, and leaves no
        // specifications to choose.
        assertEquals("70021", jacket.getVariantId());
        assertEquals(4, jacket.getMaxCount());
        assertTrue(jacket.getSpecifications().isEmpty());

        // The scarf has no product type and still lists; the dress is sold out
        List<Product> women = ProductRouter.parseProductList(ApiClient.fetchCollectionProducts("c1", 1, "", "title-ascending", ""), null, false);
        // Collection c1 is asked for in title order. The sold-out dress is still listed, only
        // marked as not in stock.
        assertEquals(List.of("Floral Dress", "Silk Scarf"), titles(women));
        assertFalse(women.get(0).isInStock());
        assertTrue(women.get(1).isInStock());
        assertEquals("70041", women.get(1).getVariantId());
    }

    @Test
    public void wooCommerceProductAndList() {
        use("woodemo", "WooCommerce");
        Product sencha = product("productid", "301");
        assertEquals("Sencha", sencha.getTitle());
        assertEquals(12f, sencha.getOriginalPrice(), 0.001f);
        assertEquals(15f, sencha.getCompareAtPrice(), 0.001f);
        assertEquals(4.5f, sencha.getRating(), 0.001f);
        // Only the variation in stock is offered
        assertEquals(1, sencha.getSpecifications().size());
        assertEquals("50g", sencha.getSpecifications().get(0).getName());

        // Ascending price order is kept, and an out-of-stock product stays in the list.
        List<Product> teas = search("", "", "price-ascending");
        assertEquals(List.of("Assam", "Matcha", "Sencha"), titles(teas));
        assertFalse(teas.get(0).isInStock());
    }

    @Test
    public void kartRocketProductAndListsReadLikeTheOtherPlatforms() {
        use("krdemo", "KartRocket");
        Product kurta = product("productid", "501");
        assertEquals("501", kurta.getId());
        assertEquals("Cotton Kurta", kurta.getTitle());
        assertEquals("<p>Block printed.</p>", kurta.getDescription());
        assertEquals("CK-01", kurta.getSku());
        assertEquals(749f, kurta.getOriginalPrice(), 0.001f);
        assertEquals(899f, kurta.getCompareAtPrice(), 0.001f);
        assertEquals("Jaipur Looms", kurta.getVendor());
        assertEquals(12, kurta.getMaxCount());
        assertEquals(3, kurta.getOptions().get(0).getCount());
        FormField size = kurta.formFields.get(0);
        assertEquals("Size", size.getLabel());
        Option xl = size.getChoices().get(1);
        assertEquals("XL", xl.getKey());
        // The XL choice is unavailable and carries its own price of 50.
        assertFalse(xl.isAvailable());
        assertEquals(50f, xl.getPrice(), 0.001f);
        assertEquals("Gift note", kurta.formFields.get(1).getLabel());
        // Product 502 has no vendor and shows "-", the same placeholder the other platforms use.
        assertEquals("-", product("productid", "502").getVendor());

        List<Product> list = ProductRouter.parseProductList(ApiClient.searchProducts("", 1, "", "", ""), null, false);
        assertEquals("501", list.get(0).getId());
        assertEquals("Cotton Kurta", list.get(0).getTitle());
        assertEquals(1200f, list.get(1).getOriginalPrice(), 0.001f);
        assertTrue(list.get(0).getImageUrl().endsWith("kurta-zoom.png"));
        // The stole's zoom image is no absolute URL, so its thumbnail is used
        assertTrue(list.get(1).getImageUrl().endsWith("stole-thumb.png"));

        // With true as the last argument, list entries also carry the description and form fields
        // checked here.
        List<Product> latest = ProductRouter.parseProductList(ApiClient.searchProducts("", 1, "", "", ""), null, true);
        assertEquals("<p>Block printed.</p>", latest.get(0).getDescription());
        assertEquals(1, latest.get(0).formFields.size());
        assertEquals("M", latest.get(0).formFields.get(0).getChoices().get(0).getKey());
    }

    @Test
    public void opencartProductAndList() {
        use("ocdemo", "Opencart");
        Product bottle = product("productid", "602");
        assertEquals("Copper Bottle", bottle.getTitle());
        assertEquals(849f, bottle.getOriginalPrice(), 0.001f);
        assertEquals(999f, bottle.getCompareAtPrice(), 0.001f);
        assertEquals("-", bottle.getVendor());

        // Descending price order. The cheaper item's first option choice is read into a form
        // field.
        List<Product> list = search("", "", "price-descending");
        assertEquals(List.of("Copper Bottle", "Brass Diya"), titles(list));
        assertEquals("Matte", list.get(1).formFields.get(0).getChoices().get(0).getKey());
    }

    @Test
    public void storeHippoProductAndList() {
        use("shdemo", "StoreHippo");
        Product tote = product("productid", "sh-1");
        // The image URL is expected under the running server's address, so it is compared with
        // url() rather than a fixed string.
        assertEquals(server.url() + "/files/tote.png", tote.getImageUrl());
        assertEquals(650f, tote.getCompareAtPrice(), 0.001f);
        assertEquals(7, tote.getMaxCount());
        // Untracked stock gets the cap; no seller shows as "-"
        Product mug = product("productid", "sh-2");
        assertEquals(AppConfig.maxCartItems, mug.getMaxCount());
        assertEquals("-", mug.getVendor());

        // Only one product matches the search, and it is identified by its handle.
        List<Product> list = search("mug", "", "");
        assertEquals(1, list.size());
        assertEquals("clay-mug", list.get(0).getHandle());
    }

    @Test
    public void listingsFollowCollectionVendorSearchFilterSortAndPage() {
        // Each listing call takes the same page, filter, sort and cursor arguments as
        // searchProducts.
        assertEquals(List.of("Linen Shirt", "Denim Jacket"),
                titles(ProductRouter.parseProductList(ApiClient.fetchProductsPage("men", 1, "", "created-ascending", ""), null, false)));
        assertEquals(List.of("Floral Dress", "Silk Scarf"),
                titles(ProductRouter.parseProductList(ApiClient.fetchVendorProducts("Bloom", 1, "", "title-ascending", ""), null, false)));
        assertEquals(List.of("Linen Shirt"), titles(search("summer linen", "", "")));
        assertEquals(List.of("Silk Scarf", "Floral Dress"), titles(search("", "vendor:Bloom", "price-ascending")));
        // A one-character filter is not sent
        assertEquals(4, ApiClient.searchProducts("", 1, "x", "", "").optInt("total"));
        // Three to a page, and the cursor goes on from where a page ended
        assertEquals(List.of("Denim Jacket"), titles(ProductRouter.parseProductList(ApiClient.searchProducts("", 2, "", "price-ascending", ""), null, false)));
        // The second argument is the page and the last is the cursor. With three per page over the
        // 4 products, page 2 in price order holds only the fourth. Cursor "2" instead starts after
        // the second product, which gives the third and fourth.
        assertEquals(List.of("Floral Dress", "Denim Jacket"), titles(ProductRouter.parseProductList(ApiClient.searchProducts("", 1, "", "price-ascending", "2"), null, false)));
    }

    @Test
    public void missingProductsAndUnknownPlatformsFail() {
        // Id 1 is unknown, and an unknown platform fails even for an existing id. Both report the
        // same message, and a list for an unknown platform parses to empty.
        assertEquals("Could not fetch the product", await((ResponseCallback<Product> cb) -> ApiClient.fetchProduct("productid", "1", cb)).error);
        use("boldmeindia", "Magento");
        assertEquals("Could not fetch the product", await((ResponseCallback<Product> cb) -> ApiClient.fetchProduct("productid", "7001", cb)).error);
        assertTrue(ProductRouter.parseProductList(ApiClient.searchProducts("", 1, "", "", ""), null, false).isEmpty());
    }

    @Test
    public void aProductWithABadFieldIsDroppedAlone() throws Exception {
        use("woodemo", "WooCommerce");
        // This product lacks fields such as price and images, and parseProduct returns null for it
        // rather than throwing.
        assertNull(ProductRouter.parseProduct(new JSONObject("{product:{name:'Sencha',id:301,description:'',permalink:'',"
                + "in_stock:true,categories:[],rating_count:0,average_rating:''}}")));
        // A first variation without regular_price keeps the product's own price
        List<Product> teas = ProductRouter.parseProductList(new JSONObject("{products:[{name:'Sencha',id:301,price:'12',"
                + "rating_count:0,average_rating:'4',categories:[],images:[],in_stock:true,variations:[{price:'12'}]}]}"), null, false);
        assertEquals(12f, teas.get(0).getOriginalPrice(), 0.001f);

        use("krdemo", "KartRocket");
        // A quantity of 'many' is not a number, so the product is rejected. In the list below the
        // same bad entry is skipped and the valid copy is kept.
        assertNull(ProductRouter.parseProduct(new JSONObject("{product:{id:'501',name:'Kurta',description:'',model:'',sku:'',"
                + "price:'749',special:false,image:'',images:[],manufacturer:'',points:'',reward:'',quantity:'many'}}")));
        String kurta = "{product_id:'501',name:'Kurta',zoom_thumb:'https://img/k.png',quantity:2,price:'749',special:false}";
        assertEquals(List.of("Kurta"), titles(ProductRouter.parseProductList(new JSONObject("{products:["
                + kurta.replace("quantity:2", "quantity:'many'") + "," + kurta + "]}"), null, false)));

        use("ocdemo", "Opencart");
        String diya = "{id:'601',name:'Brass Diya',sku:'BD',vendor:'',image:'',quantity:3,price:'450',special:false,options:[],images:[],description:''}";
        // The first copy lacks sku and is skipped. The second is kept, leaving one title.
        List<Product> list = ProductRouter.parseProductList(new JSONObject("{products:[" + diya.replace("sku:'BD',", "") + "," + diya + "]}"), null, false);
        assertEquals(List.of("Brass Diya"), titles(list));
    }

    @Test
    public void reviewsAndProductsById() {
        assertEquals(4.5f, await((ResponseCallback<Product> cb) -> ApiClient.fetchReviews("7001", cb)).value.getRating(), 0.001f);
        // A product with no reviews gets a rating of 0 rather than an error.
        assertEquals(0f, await((ResponseCallback<Product> cb) -> ApiClient.fetchReviews("7002", cb)).value.getRating(), 0.001f);

        List<List<Product>> lists = new ArrayList<>();
        // fetchProductsById hands two lists to onProductLists, both holding the requested products
        // in the order of the id string. The test waits until the callback has added both.
        ApiClient.fetchProductsById("7002,7004", new ApiClient.DefaultApiCallback() {
            @Override
            public void onProductLists(List<Product> products, List<Product> storeProducts) {
                lists.add(products);
                lists.add(storeProducts);
            }
        });
        waitFor(() -> lists.size() == 2);
        assertEquals(List.of("Denim Jacket", "Silk Scarf"), titles(lists.get(0)));
        assertEquals(2499f, lists.get(0).get(0).getOriginalPrice(), 0.001f);
        assertEquals(List.of("Denim Jacket", "Silk Scarf"), titles(lists.get(1)));
    }
}
