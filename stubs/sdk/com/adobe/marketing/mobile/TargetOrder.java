// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

import java.util.List;

public class TargetOrder {
    private final String id;
    private final double total;
    private final List<String> purchasedProductIds;

    public TargetOrder(String id, double total, List<String> purchasedProductIds) {
        this.id = id;
        this.total = total;
        this.purchasedProductIds = purchasedProductIds;
    }

    public String getId() {
        return id;
    }

    public double getTotal() {
        return total;
    }

    public List<String> getPurchasedProductIds() {
        return purchasedProductIds;
    }
}
