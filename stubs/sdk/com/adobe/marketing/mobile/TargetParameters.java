// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

public class TargetParameters {
    private final Map<String, String> parameters;
    private final TargetOrder order;

    private TargetParameters(Builder builder) {
        this.parameters = builder.parameters;
        this.order = builder.order;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public TargetOrder getOrder() {
        return order;
    }

    public static class Builder {
        private Map<String, String> parameters = new HashMap<>();
        private TargetOrder order;

        public Builder() {
        }

        public Builder(Map<String, String> parameters) {
            parameters(parameters);
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
            return this;
        }

        public Builder order(TargetOrder order) {
            this.order = order;
            return this;
        }

        public TargetParameters build() {
            return new TargetParameters(this);
        }
    }
}
