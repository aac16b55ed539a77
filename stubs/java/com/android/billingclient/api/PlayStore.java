// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's Play account, shared by every BillingClient of the process: the catalogue
 * (catalogue.json), the purchases made and not consumed, and the purchases a test approved.
 */
final class PlayStore {
    private static Map<String, SkuDetails> catalogue;
    /**
     * Held in memory only, so purchases vanish when the process ends, whereas Play keeps them on
     * the account across restarts.
     */
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static final Map<String, ArrayDeque<String>> approved = new HashMap<>();
    private static int orders;

    private PlayStore() {}

    private static Map<String, SkuDetails> catalogue() {
        if (catalogue == null) {
            Map<String, SkuDetails> products = new LinkedHashMap<>();
            try (InputStream in = PlayStore.class.getResourceAsStream("catalogue.json")) {
                if (in == null) throw new IllegalStateException("catalogue.json is not on the class path");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                JSONArray list = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("products");
                for (int i = 0; i < list.length(); i++) {
                    SkuDetails details = new SkuDetails(list.getJSONObject(i));
                    products.put(details.getSku(), details);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("catalogue.json: " + e.getMessage(), e);
            }
            catalogue = products;
        }
        return catalogue;
    }

    /** The details of the [skus] of [type] that the catalogue holds. */
    static synchronized List<SkuDetails> details(List<String> skus, String type) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = catalogue().get(sku);
            if (details != null && details.getType().equals(type)) found.add(details);
        }
        return found;
    }

    static synchronized String approveNext(String sku) {
        if (!catalogue().containsKey(sku)) throw new IllegalArgumentException("not in the catalogue: " + sku);
        String token = "play-" + UUID.randomUUID();
        approved.computeIfAbsent(sku, s -> new ArrayDeque<>()).add(token);
        return token;
    }

    /** The purchase of [sku] if a test approved it, now owned; null: unpaid. */
    static synchronized Purchase buy(String sku) {
        ArrayDeque<String> tokens = approved.get(sku);
        if (tokens == null || tokens.isEmpty()) return null;
        // Nothing here refuses a product whose earlier purchase is still owned and not consumed,
        // where Play answers ITEM_ALREADY_OWNED; two approvals of one SKU give two owned
        // purchases.
        Purchase purchase = new Purchase("GPA." + (++orders), sku, tokens.poll(), false);
        purchases.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** The purchases of products of [type] made and not consumed. */
    static synchronized List<Purchase> owned(String type) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (catalogue().get(purchase.getSku()).getType().equals(type)) owned.add(purchase);
        }
        return owned;
    }

    static synchronized boolean acknowledge(String token) {
        Purchase purchase = purchases.get(token);
        if (purchase == null) return false;
        purchases.put(token, purchase.acknowledged());
        return true;
    }

    static synchronized boolean consume(String token) { return purchases.remove(token) != null; }
}
