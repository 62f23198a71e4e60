// Stand-in for the Storefront schema classes of the Shopify Mobile Buy SDK (com.shopify.buy3), which is
// not served. Only what ShopifyClient calls: the query and mutation builders (lambda definitions) that
// write a GraphQL document, the input classes, and the response classes read back from the JSON answer.
// Fields that were not selected read as null. Node types (Checkout, MailingAddress, AppliedGiftCard)
// select their id by themselves. Every mutation answer is read into one Payload class.
package com.shopify.buy3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Node;
import com.shopify.graphql.support.Query;
import com.shopify.graphql.support.SchemaViolationError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Storefront {
    private Storefront() {
    }

    public static MutationQuery mutation(Consumer<MutationQuery> definition) {
        return new MutationQuery(new StringBuilder("mutation")).document(definition);
    }

    public static QueryRootQuery query(Consumer<QueryRootQuery> definition) {
        return new QueryRootQuery(new StringBuilder()).document(definition);
    }

    // ---- writing the document ----

    /** A selection set being written; the builders return themselves for chaining. */
    abstract static class Selection<T extends Selection<T>> extends Query<T> {
        Selection(StringBuilder builder) {
            super(builder);
        }

        @SuppressWarnings("unchecked")
        T field(String name) {
            startField(name);
            return (T) this;
        }

        <Q> T field(String name, String arguments, Function<StringBuilder, Q> query, Consumer<Q> definition) {
            T self = field(name);
            _queryBuilder.append(arguments).append('{');
            definition.accept(query.apply(_queryBuilder));
            _queryBuilder.append('}');
            return self;
        }

        /** The whole document: this root's selection set, written by the definition. */
        @SuppressWarnings("unchecked")
        T document(Consumer<T> definition) {
            _queryBuilder.append('{');
            definition.accept((T) this);
            _queryBuilder.append('}');
            return (T) this;
        }

        @Override
        public String toString() {
            return _queryBuilder.toString();
        }
    }

    /** "(name:value,...)" with the values written as GraphQL literals. */
    static String arguments(Object... namesAndValues) {
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(namesAndValues[i]).append(':');
            literal(b, namesAndValues[i + 1]);
        }
        return b.append(')').toString();
    }

    static void literal(StringBuilder b, Object value) {
        if (value instanceof String || value instanceof ID) {
            Query.appendQuotedString(b, value.toString());
        } else if (value instanceof List) {
            b.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                b.append(separator);
                literal(b, item);
                separator = ",";
            }
            b.append(']');
        } else if (value instanceof InputObject) {
            b.append('{');
            String separator = "";
            for (Map.Entry<String, Object> e : ((InputObject<?>) value).fields.entrySet()) {
                b.append(separator).append(e.getKey()).append(':');
                literal(b, e.getValue());
                separator = ",";
            }
            b.append('}');
        } else {
            b.append(value); // numbers, booleans and null
        }
    }

    public static class MutationQuery extends Selection<MutationQuery> {
        MutationQuery(StringBuilder b) {
            super(b);
        }

        public MutationQuery checkoutCreate(CheckoutCreateInput input, Consumer<CheckoutCreatePayloadQuery> definition) {
            return field("checkoutCreate", arguments("input", input), CheckoutCreatePayloadQuery::new, definition);
        }

        public MutationQuery checkoutShippingLineUpdate(ID checkoutId, String shippingRateHandle,
                                                        Consumer<CheckoutShippingLineUpdatePayloadQuery> definition) {
            return field("checkoutShippingLineUpdate", arguments("checkoutId", checkoutId, "shippingRateHandle", shippingRateHandle),
                    CheckoutShippingLineUpdatePayloadQuery::new, definition);
        }

        public MutationQuery checkoutDiscountCodeApply(String discountCode, ID checkoutId,
                                                       Consumer<CheckoutDiscountCodeApplyPayloadQuery> definition) {
            return field("checkoutDiscountCodeApply", arguments("discountCode", discountCode, "checkoutId", checkoutId),
                    CheckoutDiscountCodeApplyPayloadQuery::new, definition);
        }

        public MutationQuery checkoutDiscountCodeRemove(ID checkoutId, Consumer<CheckoutDiscountCodeRemovePayloadQuery> definition) {
            return field("checkoutDiscountCodeRemove", arguments("checkoutId", checkoutId),
                    CheckoutDiscountCodeRemovePayloadQuery::new, definition);
        }

        public MutationQuery checkoutGiftCardApply(String giftCardCode, ID checkoutId,
                                                   Consumer<CheckoutGiftCardApplyPayloadQuery> definition) {
            return field("checkoutGiftCardApply", arguments("giftCardCode", giftCardCode, "checkoutId", checkoutId),
                    CheckoutGiftCardApplyPayloadQuery::new, definition);
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address,
                                                   Consumer<CustomerAddressCreatePayloadQuery> definition) {
            return field("customerAddressCreate", arguments("customerAccessToken", customerAccessToken, "address", address),
                    CustomerAddressCreatePayloadQuery::new, definition);
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address,
                                                   Consumer<CustomerAddressUpdatePayloadQuery> definition) {
            return field("customerAddressUpdate", arguments("customerAccessToken", customerAccessToken, "id", id, "address", address),
                    CustomerAddressUpdatePayloadQuery::new, definition);
        }

        public MutationQuery customerAddressDelete(ID id, String customerAccessToken,
                                                   Consumer<CustomerAddressDeletePayloadQuery> definition) {
            return field("customerAddressDelete", arguments("id", id, "customerAccessToken", customerAccessToken),
                    CustomerAddressDeletePayloadQuery::new, definition);
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input,
                                                       Consumer<CustomerAccessTokenCreatePayloadQuery> definition) {
            return field("customerAccessTokenCreate", arguments("input", input), CustomerAccessTokenCreatePayloadQuery::new, definition);
        }

        public MutationQuery customerCreate(CustomerCreateInput input, Consumer<CustomerCreatePayloadQuery> definition) {
            return field("customerCreate", arguments("input", input), CustomerCreatePayloadQuery::new, definition);
        }

        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer,
                                            Consumer<CustomerUpdatePayloadQuery> definition) {
            return field("customerUpdate", arguments("customerAccessToken", customerAccessToken, "customer", customer),
                    CustomerUpdatePayloadQuery::new, definition);
        }

        public MutationQuery customerRecover(String email, Consumer<CustomerRecoverPayloadQuery> definition) {
            return field("customerRecover", arguments("email", email), CustomerRecoverPayloadQuery::new, definition);
        }
    }

    public static class QueryRootQuery extends Selection<QueryRootQuery> {
        QueryRootQuery(StringBuilder b) {
            super(b);
        }

        public QueryRootQuery node(ID id, Consumer<NodeQuery> definition) {
            return field("node", arguments("id", id), NodeQuery::new, definition);
        }

        public QueryRootQuery customer(String customerAccessToken, Consumer<CustomerQuery> definition) {
            return field("customer", arguments("customerAccessToken", customerAccessToken), CustomerQuery::new, definition);
        }
    }

    public static class NodeQuery extends Selection<NodeQuery> {
        NodeQuery(StringBuilder b) {
            super(b);
            field("__typename").field("id");
        }

        public NodeQuery onCheckout(Consumer<CheckoutQuery> definition) {
            startInlineFragment("Checkout");
            definition.accept(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    /** The fields of the mutation payloads; each payload query below selects those of its own type. */
    abstract static class PayloadQuery<T extends PayloadQuery<T>> extends Selection<T> {
        PayloadQuery(StringBuilder b) {
            super(b);
        }

        public T checkout(Consumer<CheckoutQuery> definition) {
            return field("checkout", "", CheckoutQuery::new, definition);
        }

        public T userErrors(Consumer<UserErrorQuery> definition) {
            return field("userErrors", "", UserErrorQuery::new, definition);
        }

        public T customerAddress(Consumer<MailingAddressQuery> definition) {
            return field("customerAddress", "", MailingAddressQuery::new, definition);
        }

        public T deletedCustomerAddressId() {
            return field("deletedCustomerAddressId");
        }

        public T customerAccessToken(Consumer<CustomerAccessTokenQuery> definition) {
            return field("customerAccessToken", "", CustomerAccessTokenQuery::new, definition);
        }

        public T customer(Consumer<CustomerQuery> definition) {
            return field("customer", "", CustomerQuery::new, definition);
        }
    }

    public static class CheckoutCreatePayloadQuery extends PayloadQuery<CheckoutCreatePayloadQuery> {
        CheckoutCreatePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CheckoutShippingLineUpdatePayloadQuery extends PayloadQuery<CheckoutShippingLineUpdatePayloadQuery> {
        CheckoutShippingLineUpdatePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CheckoutDiscountCodeApplyPayloadQuery extends PayloadQuery<CheckoutDiscountCodeApplyPayloadQuery> {
        CheckoutDiscountCodeApplyPayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CheckoutDiscountCodeRemovePayloadQuery extends PayloadQuery<CheckoutDiscountCodeRemovePayloadQuery> {
        CheckoutDiscountCodeRemovePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CheckoutGiftCardApplyPayloadQuery extends PayloadQuery<CheckoutGiftCardApplyPayloadQuery> {
        CheckoutGiftCardApplyPayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CustomerAddressCreatePayloadQuery extends PayloadQuery<CustomerAddressCreatePayloadQuery> {
        CustomerAddressCreatePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CustomerAddressUpdatePayloadQuery extends PayloadQuery<CustomerAddressUpdatePayloadQuery> {
        CustomerAddressUpdatePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CustomerAddressDeletePayloadQuery extends PayloadQuery<CustomerAddressDeletePayloadQuery> {
        CustomerAddressDeletePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CustomerAccessTokenCreatePayloadQuery extends PayloadQuery<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CustomerCreatePayloadQuery extends PayloadQuery<CustomerCreatePayloadQuery> {
        CustomerCreatePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CustomerUpdatePayloadQuery extends PayloadQuery<CustomerUpdatePayloadQuery> {
        CustomerUpdatePayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class CustomerRecoverPayloadQuery extends PayloadQuery<CustomerRecoverPayloadQuery> {
        CustomerRecoverPayloadQuery(StringBuilder b) {
            super(b);
        }
    }

    public static class UserErrorQuery extends Selection<UserErrorQuery> {
        UserErrorQuery(StringBuilder b) {
            super(b);
        }

        public UserErrorQuery field() {
            return field("field");
        }

        public UserErrorQuery message() {
            return field("message");
        }
    }

    public static class CheckoutQuery extends Selection<CheckoutQuery> {
        CheckoutQuery(StringBuilder b) {
            super(b);
            field("id");
        }

        public CheckoutQuery webUrl() {
            return field("webUrl");
        }

        public CheckoutQuery totalPrice() {
            return field("totalPrice");
        }

        public CheckoutQuery note() {
            return field("note");
        }

        public CheckoutQuery requiresShipping() {
            return field("requiresShipping");
        }

        public CheckoutQuery subtotalPrice() {
            return field("subtotalPrice");
        }

        public CheckoutQuery totalTax() {
            return field("totalTax");
        }

        public CheckoutQuery paymentDue() {
            return field("paymentDue");
        }

        public CheckoutQuery shippingAddress(Consumer<MailingAddressQuery> definition) {
            return field("shippingAddress", "", MailingAddressQuery::new, definition);
        }

        public CheckoutQuery appliedGiftCards(Consumer<AppliedGiftCardQuery> definition) {
            return field("appliedGiftCards", "", AppliedGiftCardQuery::new, definition);
        }

        public CheckoutQuery shippingLine(Consumer<ShippingRateQuery> definition) {
            return field("shippingLine", "", ShippingRateQuery::new, definition);
        }

        public CheckoutQuery availableShippingRates(Consumer<AvailableShippingRatesQuery> definition) {
            return field("availableShippingRates", "", AvailableShippingRatesQuery::new, definition);
        }
    }

    public static class MailingAddressQuery extends Selection<MailingAddressQuery> {
        MailingAddressQuery(StringBuilder b) {
            super(b);
            field("id");
        }

        public MailingAddressQuery name() {
            return field("name");
        }

        public MailingAddressQuery company() {
            return field("company");
        }

        public MailingAddressQuery address1() {
            return field("address1");
        }

        public MailingAddressQuery address2() {
            return field("address2");
        }

        public MailingAddressQuery city() {
            return field("city");
        }

        public MailingAddressQuery province() {
            return field("province");
        }

        public MailingAddressQuery country() {
            return field("country");
        }

        public MailingAddressQuery countryCode() {
            return field("countryCode");
        }

        public MailingAddressQuery zip() {
            return field("zip");
        }

        public MailingAddressQuery phone() {
            return field("phone");
        }

        public MailingAddressQuery firstName() {
            return field("firstName");
        }

        public MailingAddressQuery lastName() {
            return field("lastName");
        }
    }

    public static class AppliedGiftCardQuery extends Selection<AppliedGiftCardQuery> {
        AppliedGiftCardQuery(StringBuilder b) {
            super(b);
            field("id");
        }

        public AppliedGiftCardQuery amountUsed() {
            return field("amountUsed");
        }

        public AppliedGiftCardQuery balance() {
            return field("balance");
        }
    }

    public static class ShippingRateQuery extends Selection<ShippingRateQuery> {
        ShippingRateQuery(StringBuilder b) {
            super(b);
        }

        public ShippingRateQuery title() {
            return field("title");
        }

        public ShippingRateQuery price() {
            return field("price");
        }

        public ShippingRateQuery handle() {
            return field("handle");
        }
    }

    public static class AvailableShippingRatesQuery extends Selection<AvailableShippingRatesQuery> {
        AvailableShippingRatesQuery(StringBuilder b) {
            super(b);
        }

        public AvailableShippingRatesQuery ready() {
            return field("ready");
        }

        public AvailableShippingRatesQuery shippingRates(Consumer<ShippingRateQuery> definition) {
            return field("shippingRates", "", ShippingRateQuery::new, definition);
        }
    }

    public static class CustomerAccessTokenQuery extends Selection<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder b) {
            super(b);
        }

        public CustomerAccessTokenQuery accessToken() {
            return field("accessToken");
        }

        public CustomerAccessTokenQuery expiresAt() {
            return field("expiresAt");
        }
    }

    public static class CustomerQuery extends Selection<CustomerQuery> {
        CustomerQuery(StringBuilder b) {
            super(b);
        }

        public CustomerQuery firstName() {
            return field("firstName");
        }

        public CustomerQuery lastName() {
            return field("lastName");
        }

        public CustomerQuery email() {
            return field("email");
        }

        public CustomerQuery phone() {
            return field("phone");
        }

        public CustomerQuery id() {
            return field("id");
        }

        public CustomerQuery defaultAddress(Consumer<MailingAddressQuery> definition) {
            return field("defaultAddress", "", MailingAddressQuery::new, definition);
        }

        public CustomerQuery addresses(Consumer<AddressesArguments> arguments, Consumer<MailingAddressConnectionQuery> definition) {
            StringBuilder written = new StringBuilder();
            AddressesArguments args = new AddressesArguments(written);
            arguments.accept(args);
            Arguments.end(args);
            return field("addresses", written.toString(), MailingAddressConnectionQuery::new, definition);
        }

        public static class AddressesArguments extends Arguments {
            private final StringBuilder builder;

            AddressesArguments(StringBuilder builder) {
                super(builder, true);
                this.builder = builder;
            }

            public AddressesArguments first(Integer value) {
                startArgument("first");
                literal(builder, value);
                return this;
            }
        }
    }

    public static class MailingAddressConnectionQuery extends Selection<MailingAddressConnectionQuery> {
        MailingAddressConnectionQuery(StringBuilder b) {
            super(b);
        }

        public MailingAddressConnectionQuery edges(Consumer<MailingAddressEdgeQuery> definition) {
            return field("edges", "", MailingAddressEdgeQuery::new, definition);
        }
    }

    public static class MailingAddressEdgeQuery extends Selection<MailingAddressEdgeQuery> {
        MailingAddressEdgeQuery(StringBuilder b) {
            super(b);
        }

        public MailingAddressEdgeQuery node(Consumer<MailingAddressQuery> definition) {
            return field("node", "", MailingAddressQuery::new, definition);
        }
    }

    // ---- inputs ----

    /** An input object: the fields that were set, in order, written as a GraphQL object literal. */
    abstract static class InputObject<T extends InputObject<T>> {
        final Map<String, Object> fields = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        T set(String name, Object value) {
            fields.put(name, value);
            return (T) this;
        }
    }

    public static class MailingAddressInput extends InputObject<MailingAddressInput> {
        public MailingAddressInput setAddress1(String v) {
            return set("address1", v);
        }

        public MailingAddressInput setAddress2(String v) {
            return set("address2", v);
        }

        public MailingAddressInput setCity(String v) {
            return set("city", v);
        }

        public MailingAddressInput setCompany(String v) {
            return set("company", v);
        }

        public MailingAddressInput setCountry(String v) {
            return set("country", v);
        }

        public MailingAddressInput setFirstName(String v) {
            return set("firstName", v);
        }

        public MailingAddressInput setLastName(String v) {
            return set("lastName", v);
        }

        public MailingAddressInput setPhone(String v) {
            return set("phone", v);
        }

        public MailingAddressInput setProvince(String v) {
            return set("province", v);
        }

        public MailingAddressInput setZip(String v) {
            return set("zip", v);
        }
    }

    public static class AttributeInput extends InputObject<AttributeInput> {
        public AttributeInput(String key, String value) {
            set("key", key).set("value", value);
        }
    }

    public static class CheckoutLineItemInput extends InputObject<CheckoutLineItemInput> {
        public CheckoutLineItemInput(int quantity, ID variantId) {
            set("quantity", quantity).set("variantId", variantId);
        }

        public CheckoutLineItemInput setCustomAttributes(List<AttributeInput> v) {
            return set("customAttributes", v);
        }
    }

    public static class CheckoutCreateInput extends InputObject<CheckoutCreateInput> {
        public CheckoutCreateInput setEmail(String v) {
            return set("email", v);
        }

        public CheckoutCreateInput setShippingAddress(MailingAddressInput v) {
            return set("shippingAddress", v);
        }

        public CheckoutCreateInput setAllowPartialAddresses(Boolean v) {
            return set("allowPartialAddresses", v);
        }

        public CheckoutCreateInput setNote(String v) {
            return set("note", v);
        }

        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> v) {
            return set("lineItems", v);
        }

        public CheckoutCreateInput setCustomAttributes(List<AttributeInput> v) {
            return set("customAttributes", v);
        }
    }

    public static class CustomerAccessTokenCreateInput extends InputObject<CustomerAccessTokenCreateInput> {
        public CustomerAccessTokenCreateInput(String email, String password) {
            set("email", email).set("password", password);
        }
    }

    public static class CustomerCreateInput extends InputObject<CustomerCreateInput> {
        public CustomerCreateInput(String email, String password) {
            set("email", email).set("password", password);
        }

        public CustomerCreateInput setFirstName(String v) {
            return set("firstName", v);
        }

        public CustomerCreateInput setLastName(String v) {
            return set("lastName", v);
        }

        public CustomerCreateInput setAcceptsMarketing(Boolean v) {
            return set("acceptsMarketing", v);
        }
    }

    public static class CustomerUpdateInput extends InputObject<CustomerUpdateInput> {
        public CustomerUpdateInput setFirstName(String v) {
            return set("firstName", v);
        }

        public CustomerUpdateInput setLastName(String v) {
            return set("lastName", v);
        }

        public CustomerUpdateInput setAcceptsMarketing(Boolean v) {
            return set("acceptsMarketing", v);
        }

        public CustomerUpdateInput setPhone(String v) {
            return set("phone", v);
        }
    }

    // ---- reading the answer ----

    private static final List<String> MONEY = Arrays.asList("totalPrice", "subtotalPrice", "totalTax", "paymentDue",
            "amountUsed", "balance", "price");

    /** A response object: each key of its JSON object, read by the field's type; unselected fields read null. */
    abstract static class ResponseObject<T extends ResponseObject<T>> extends AbstractResponse<T> {
        ResponseObject(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                JsonElement v = e.getValue();
                responseData.put(e.getKey(), v.isJsonNull() ? null : read(getFieldName(e.getKey()), v));
            }
        }

        /** Object fields are read by the subclasses; this reads the scalars. */
        Object read(String field, JsonElement v) throws SchemaViolationError {
            // In this stub, a key that the subclass does not handle is read by its JSON shape,
            // giving an ID, a BigDecimal, a list of strings, a boolean or a string, whereas the
            // SDK's response classes throw SchemaViolationError for a field they do not know.
            if (field.equals("id")) {
                return new ID(jsonAsString(v, field));
            }
            if (MONEY.contains(field)) {
                return new BigDecimal(jsonAsString(v, field));
            }
            if (v.isJsonArray()) {
                List<String> list = new ArrayList<>();
                for (JsonElement item : v.getAsJsonArray()) {
                    list.add(jsonAsString(item, field));
                }
                return list;
            }
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                return jsonAsBoolean(v, field);
            }
            return jsonAsString(v, field);
        }

        <X> List<X> list(JsonElement v, String field, Reader<X> reader) throws SchemaViolationError {
            List<X> list = new ArrayList<>();
            JsonArray array = jsonAsArray(v, field);
            for (JsonElement item : array) {
                list.add(reader.read(jsonAsObject(item, field)));
            }
            return list;
        }

        @Override
        public boolean unwrapsToObject(String field) {
            return responseData.get(field) instanceof AbstractResponse;
        }
    }

    interface Reader<X> {
        X read(JsonObject o) throws SchemaViolationError;
    }

    public static class QueryRoot extends ResponseObject<QueryRoot> {
        public QueryRoot(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            if (field.equals("customer")) {
                return new Customer(jsonAsObject(v, field));
            }
            if (field.equals("node")) {
                JsonObject node = jsonAsObject(v, field);
                // In this stub, a node of any type other than Checkout reads as null, whereas the
                // SDK gives an UnknownNode for such a type; only the __typename that NodeQuery
                // always selects tells the two apart.
                return "Checkout".equals(node.get("__typename").getAsString()) ? new Checkout(node) : null;
            }
            return super.read(field, v);
        }

        public Node getNode() {
            return (Node) get("node");
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }
    }

    public static class Mutation extends ResponseObject<Mutation> {
        public Mutation(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            // Every field of a mutation answer is read into the one Payload class here, so each
            // getter below returns a Payload whose fields that belong to other mutations read
            // null, whereas the SDK has its own payload class for each mutation, such as
            // CheckoutCreatePayload.
            return new Payload(jsonAsObject(v, field));
        }

        public Payload getCheckoutCreate() {
            return (Payload) get("checkoutCreate");
        }

        public Payload getCheckoutShippingLineUpdate() {
            return (Payload) get("checkoutShippingLineUpdate");
        }

        public Payload getCheckoutDiscountCodeApply() {
            return (Payload) get("checkoutDiscountCodeApply");
        }

        public Payload getCheckoutDiscountCodeRemove() {
            return (Payload) get("checkoutDiscountCodeRemove");
        }

        public Payload getCheckoutGiftCardApply() {
            return (Payload) get("checkoutGiftCardApply");
        }

        public Payload getCustomerAddressCreate() {
            return (Payload) get("customerAddressCreate");
        }

        public Payload getCustomerAddressUpdate() {
            return (Payload) get("customerAddressUpdate");
        }

        public Payload getCustomerAddressDelete() {
            return (Payload) get("customerAddressDelete");
        }

        public Payload getCustomerAccessTokenCreate() {
            return (Payload) get("customerAccessTokenCreate");
        }

        public Payload getCustomerCreate() {
            return (Payload) get("customerCreate");
        }

        public Payload getCustomerUpdate() {
            return (Payload) get("customerUpdate");
        }

        public Payload getCustomerRecover() {
            return (Payload) get("customerRecover");
        }
    }

    /** The answer of any of the mutations above; a field that its mutation lacks reads null. */
    public static class Payload extends ResponseObject<Payload> {
        public Payload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            switch (field) {
                case "checkout":
                    return new Checkout(jsonAsObject(v, field));
                case "userErrors":
                    return list(v, field, UserError::new);
                case "customerAddress":
                    return new MailingAddress(jsonAsObject(v, field));
                case "customerAccessToken":
                    return new CustomerAccessToken(jsonAsObject(v, field));
                case "customer":
                    return new Customer(jsonAsObject(v, field));
                default:
                    return super.read(field, v);
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        @SuppressWarnings("unchecked")
        public List<UserError> getUserErrors() {
            return (List<UserError>) get("userErrors");
        }

        public MailingAddress getCustomerAddress() {
            return (MailingAddress) get("customerAddress");
        }

        public String getDeletedCustomerAddressId() {
            return (String) get("deletedCustomerAddressId");
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }
    }

    public static class UserError extends ResponseObject<UserError> {
        public UserError(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public String getMessage() {
            return (String) get("message");
        }
    }

    /**
     * In this stub, subtotalPrice, totalTax, paymentDue, requiresShipping, shippingAddress and
     * shippingLine are read from the answer but have no getter, whereas the SDK's Checkout has a
     * getter for each of its fields.
     */
    public static class Checkout extends ResponseObject<Checkout> implements Node {
        public Checkout(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            switch (field) {
                case "shippingAddress":
                    return new MailingAddress(jsonAsObject(v, field));
                case "shippingLine":
                    return new ShippingRate(jsonAsObject(v, field));
                case "availableShippingRates":
                    return new AvailableShippingRates(jsonAsObject(v, field));
                case "appliedGiftCards":
                    return list(v, field, AppliedGiftCard::new);
                default:
                    return super.read(field, v);
            }
        }

        @Override
        public String getGraphQlTypeName() {
            return "Checkout";
        }

        @Override
        public ID getId() {
            return (ID) get("id");
        }

        public String getWebUrl() {
            return (String) get("webUrl");
        }

        public BigDecimal getTotalPrice() {
            return (BigDecimal) get("totalPrice");
        }

        public String getNote() {
            return (String) get("note");
        }

        @SuppressWarnings("unchecked")
        public List<AppliedGiftCard> getAppliedGiftCards() {
            return (List<AppliedGiftCard>) get("appliedGiftCards");
        }

        public AvailableShippingRates getAvailableShippingRates() {
            return (AvailableShippingRates) get("availableShippingRates");
        }
    }

    public static class AppliedGiftCard extends ResponseObject<AppliedGiftCard> {
        public AppliedGiftCard(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public BigDecimal getAmountUsed() {
            return (BigDecimal) get("amountUsed");
        }

        public ID getId() {
            return (ID) get("id");
        }
    }

    public static class AvailableShippingRates extends ResponseObject<AvailableShippingRates> {
        public AvailableShippingRates(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            return field.equals("shippingRates") ? list(v, field, ShippingRate::new) : super.read(field, v);
        }

        @SuppressWarnings("unchecked")
        public List<ShippingRate> getShippingRates() {
            return (List<ShippingRate>) get("shippingRates");
        }

        public Boolean getReady() {
            return (Boolean) get("ready");
        }
    }

    public static class ShippingRate extends ResponseObject<ShippingRate> {
        public ShippingRate(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public BigDecimal getPrice() {
            return (BigDecimal) get("price");
        }
    }

    public static class CustomerAccessToken extends ResponseObject<CustomerAccessToken> {
        public CustomerAccessToken(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public String getAccessToken() {
            return (String) get("accessToken");
        }
    }

    public static class Customer extends ResponseObject<Customer> {
        public Customer(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            switch (field) {
                case "defaultAddress":
                    return new MailingAddress(jsonAsObject(v, field));
                case "addresses":
                    return new MailingAddressConnection(jsonAsObject(v, field));
                default:
                    return super.read(field, v);
            }
        }

        public String getEmail() {
            return (String) get("email");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public MailingAddressConnection getAddresses() {
            return (MailingAddressConnection) get("addresses");
        }

        public MailingAddress getDefaultAddress() {
            return (MailingAddress) get("defaultAddress");
        }
    }

    public static class MailingAddressConnection extends ResponseObject<MailingAddressConnection> {
        public MailingAddressConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            return field.equals("edges") ? list(v, field, MailingAddressEdge::new) : super.read(field, v);
        }

        @SuppressWarnings("unchecked")
        public List<MailingAddressEdge> getEdges() {
            return (List<MailingAddressEdge>) get("edges");
        }
    }

    public static class MailingAddressEdge extends ResponseObject<MailingAddressEdge> {
        public MailingAddressEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement v) throws SchemaViolationError {
            return field.equals("node") ? new MailingAddress(jsonAsObject(v, field)) : super.read(field, v);
        }

        public MailingAddress getNode() {
            return (MailingAddress) get("node");
        }
    }

    public static class MailingAddress extends ResponseObject<MailingAddress> {
        public MailingAddress(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public String getAddress1() {
            return (String) get("address1");
        }

        public String getAddress2() {
            return (String) get("address2");
        }

        public String getCity() {
            return (String) get("city");
        }

        public String getProvince() {
            return (String) get("province");
        }

        public String getCountryCode() {
            return (String) get("countryCode");
        }

        public String getZip() {
            return (String) get("zip");
        }

        public String getCountry() {
            return (String) get("country");
        }

        public String getPhone() {
            return (String) get("phone");
        }
    }
}
