// Stand-in for Rong Cloud IM SDK's io.rong.message.RichContentItem: one article of a public-service
// message.
package io.rong.message;

public class RichContentItem {
    private final String title;

    public RichContentItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
