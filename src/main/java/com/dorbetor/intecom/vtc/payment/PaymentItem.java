package com.dorbetor.intecom.vtc.payment;

/**
 * One package offered in the shop, filled by Payment from the server's package list. The
 * package's key is both its id and its key for the order, and mappingKeyGoogle is the Play
 * product bought.
 */
public class PaymentItem {

    /**
     * Every field stays null or 0 until Payment sets it. Nothing here checks or converts values.
     */
    private String name;
    private String description;
    private int promotionalPercent;
    private String imageUrl;
    /**
     * This one value is both the order's package id and the history's package key, so getPackageId
     * and getPackageKey can never differ.
     */
    private String key;
    /**
     * Prices are whole numbers in their own unit, and a fraction from the server cannot be held.
     * priceVnd is the only price with a getter.
     */
    private int priceGold;
    private int priceVcoin;
    private int priceUsd;
    private int priceVnd;
    private String currency;
    private int totalGold;
    private int moneyScale;
    /**
     * This value is handed out by getProductId as the Play product id. It is null when the server
     * list did not set it.
     */
    private String mappingKeyGoogle;
    private int packageType;
    private int packagePaymentType;
    private String content;
    private String promotionalText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPromotionalPercent(int promotionalPercent) {
        this.promotionalPercent = promotionalPercent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The package id sent when the order is created: the package's key. */
    public String getPackageId() {
        return key;
    }

    /** The package key kept in the history: the package's key. */
    public String getPackageKey() {
        return key;
    }

    public void setPriceGold(int priceGold) {
        this.priceGold = priceGold;
    }

    public void setPriceVcoin(int priceVcoin) {
        this.priceVcoin = priceVcoin;
    }

    public void setPriceUsd(int priceUsd) {
        this.priceUsd = priceUsd;
    }

    public int getPriceVnd() {
        return priceVnd;
    }

    public void setPriceVnd(int priceVnd) {
        this.priceVnd = priceVnd;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTotalGold(int totalGold) {
        this.totalGold = totalGold;
    }

    public void setMoneyScale(int moneyScale) {
        this.moneyScale = moneyScale;
    }

    public void setMappingKeyGoogle(String mappingKeyGoogle) {
        this.mappingKeyGoogle = mappingKeyGoogle;
    }

    /** The Google Play product bought for this package: its mappingKeyGoogle. */
    public String getProductId() {
        return mappingKeyGoogle;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setPackagePaymentType(int packagePaymentType) {
        this.packagePaymentType = packagePaymentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPromotionalText(String promotionalText) {
        this.promotionalText = promotionalText;
    }
}
