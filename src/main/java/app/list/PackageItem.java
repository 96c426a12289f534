/*
 * Holds one entry of the package list: an id, coin label and price for a package, or just the ad
 * flag for an ad slot.
 */
package app.list;

public class PackageItem {

    private String packageId, coinText, price;
    private final boolean isAd;

    public PackageItem(String packageId, String coinText, String price, boolean isAd) {
        this.packageId = packageId;
        this.coinText = coinText;
        this.price = price;
        this.isAd = isAd;
    }

    /**
     * Ad entries leave the id, label and price null; the adapter does not read them for such rows.
     */
    public PackageItem(boolean isAd) {
        this.isAd = isAd;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPrice() {
        return price;
    }

    public String getCoinText() {
        return coinText;
    }

    public boolean isAdItem() {
        return isAd;
    }

}
