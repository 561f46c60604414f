// Stand-in for comScore ContentMetadata (not served here / service unreachable): holds the custom labels.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

public class ContentMetadata {
    private final Map<String, String> labels;

    private ContentMetadata(Map<String, String> labels) {
        this.labels = labels;
    }

    @Override
    public String toString() {
        return "ContentMetadata" + labels;
    }

    public static class Builder {
        private final Map<String, String> labels = new HashMap<>();

        public Builder customLabels(Map<String, String> customLabels) {
            if (customLabels != null) {
                labels.putAll(customLabels);
            }
            return this;
        }

        public ContentMetadata build() {
            return new ContentMetadata(new HashMap<>(labels));
        }
    }
}
