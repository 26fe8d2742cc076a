/*
 * Purchase details passed to MutilApi.payReport; MutilSdk forwards the product type, name, id, pay
 * type and money to JrttSdk.onPurchase in that order.
 */
package com.yp.mutilbase;

public class PayReportInfo {
    /**
     * A float amount, so values such as 0.1 are not held exactly.
     */
    private float money;
    private String payType;
    private String productId;
    private String productName;
    private String productType;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
