package app.list;

public class OrderItem {

    private String username, url, coins, domain;
    private boolean separator, adPlaceholder;

    public OrderItem(String username, String url, String coins) {
        // Display form of the URL: without the leading "www." and the query string
        String cleanedUrl = url;

        int wwwIndex = cleanedUrl.indexOf("www.");
        if (wwwIndex != -1) cleanedUrl = cleanedUrl.substring(wwwIndex).replace("www.", "");

        int queryIndex = cleanedUrl.indexOf("?");
        if (queryIndex != -1) cleanedUrl = cleanedUrl.substring(0, queryIndex).replace("?", "");

        domain = cleanedUrl;
        this.username = username;
        this.url = url;
        this.coins = coins;
    }

    public OrderItem(boolean adPlaceholder) {
        this.adPlaceholder = adPlaceholder;
    }

    public OrderItem(boolean separator, int empty) {
        this.separator = separator;
    }

    public String getUsername() {
        return username;
    }

    public String getCoins() {
        return coins;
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
