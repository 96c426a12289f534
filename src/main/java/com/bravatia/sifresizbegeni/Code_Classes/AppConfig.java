/*
 * Holds app-wide mutable static settings: runtime state read from the database and the device,
 * shared-preferences key names, and server addresses. Any class can read or overwrite them, as the
 * tests do with the URLs.
 */
package com.bravatia.sifresizbegeni.Code_Classes;

public class AppConfig {

    // Veritabanından ve cihazdan okunan durum.
    public static Boolean systemRepairFlag;
    public static boolean enabled;
    public static Boolean rewardedPromotion;
    /**
     * Caches the device id. checkAndroidId reloads it while it is null or empty.
     */
    public static String androidIdValue;
    public static String androidId;
    public static int coinCount;
    public static boolean isIndia;
    public static String defaultValue = "";

    // SharedPreferences anahtarları.
    public static String firstKey = "purchase_data";
    /**
     * firstKey holds the purchase data and secondKey its signature. Packages_A writes both and
     * removes both after a successful server check.
     */
    public static String secondKey = "purchase_signature";
    public static String hiddenPushKey = "hidden_push";
    public static String sentUrlsKey = "sent_urls";

    // Sunucu adresleri ve ayarlar.
    public static String orderCheckUrl = "https://api.company.example/orders";
    public static String purchaseCheckUrl = "https://api.company.example/purchase";
    public static String storeUrl = "https://play.google.com/store/apps/details?id=";
    public static String otherAppPackage = "com.example.followers";
    public static String appName = "Free Likes";
    public static String publicKey = "";
}
