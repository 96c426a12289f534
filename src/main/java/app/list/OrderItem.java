/*
 * One row of the orders list: either an order with an emoji, URL, status and a shortened domain
 * for display, or a marker for a separator or ad slot. The marker constructors leave every string
 * field null.
 */
package app.list;

public class OrderItem {

    private String emoji, url, status, domain;
    private boolean separator, adPlaceholder;

    public OrderItem(String emoji, String url, String status) {
        // Display form of the URL: without the leading "www." and the query string
        String cleanedUrl = url;

        int wwwIndex = cleanedUrl.indexOf("www.");
        if (wwwIndex != -1) cleanedUrl = cleanedUrl.substring(wwwIndex).replace("www.", "");

        int queryIndex = cleanedUrl.indexOf("?");
        if (queryIndex != -1) cleanedUrl = cleanedUrl.substring(0, queryIndex).replace("?", "");

        domain = cleanedUrl;
        this.emoji = emoji;
        this.url = url;
        this.status = status;
    }

    public OrderItem(boolean adPlaceholder) {
        this.adPlaceholder = adPlaceholder;
    }

    /**
     * The int parameter is never read; it only gives this constructor a different signature from
     * the one-boolean ad constructor.
     */
    public OrderItem(boolean separator, int empty) {
        this.separator = separator;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getStatus() {
        return status;
    }

    public String getDomain() {
        return domain;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSeparator() {
        return separator;
    }

    public boolean isAd() {
        return adPlaceholder;
    }

}
