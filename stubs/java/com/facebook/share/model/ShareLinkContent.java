// Stand-in for the Facebook SDK (com.facebook.share.model): not the real SDK; a link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder b) {
        quote = b.quote;
        contentUrl = b.contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static final class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
