/*
 * Placeholder for the Shopify shop's Storefront GraphQL side of the backend stand-in
 * (BackendServer routes POST /api/graphql here). The Storefront stand-in replaces this file.
 */
package backend;

public class ShopifyShop {
    public ShopifyShop(BackendServer server) {
    }

    /** The JSON response to a Storefront GraphQL request body. */
    public String handle(String storefrontToken, String requestBody) {
        return "{\"errors\":[{\"message\":\"The Storefront API is not served yet\"}]}";
    }
}
