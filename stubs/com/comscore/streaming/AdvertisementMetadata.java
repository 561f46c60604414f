// Stand-in for comScore AdvertisementMetadata (not served here / service unreachable): holds type, related content, length and labels.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

public class AdvertisementMetadata {
    private final int mediaType;
    private final ContentMetadata related;
    private final long length;
    private final Map<String, String> labels;

    private AdvertisementMetadata(Builder b) {
        mediaType = b.mediaType;
        related = b.related;
        length = b.length;
        labels = new HashMap<>(b.labels);
    }

    @Override
    public String toString() {
        return "AdvertisementMetadata{type=" + mediaType + ", length=" + length + ", labels=" + labels
                + ", related=" + related + "}";
    }

    public static class Builder {
        private int mediaType;
        private ContentMetadata related;
        private long length;
        private final Map<String, String> labels = new HashMap<>();

        public Builder mediaType(int type) {
            mediaType = type;
            return this;
        }

        public Builder relatedContentMetadata(ContentMetadata metadata) {
            related = metadata;
            return this;
        }

        public Builder length(long length) {
            this.length = length;
            return this;
        }

        public Builder customLabels(Map<String, String> customLabels) {
            if (customLabels != null) {
                labels.putAll(customLabels);
            }
            return this;
        }

        public AdvertisementMetadata build() {
            return new AdvertisementMetadata(this);
        }
    }
}
