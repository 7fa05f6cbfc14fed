package com.lormerex.tbeh.firebaseVersion.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A product stored under "Product/<owner>/<productId>", where the owner is a user id or a group
 * id.
 */
public class Product {

    private String productId;
    private String productName;
    private String productUnit;
    private String productType;
    private String productLink;
    private int productQuantity;

    public Product() {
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

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductLink() {
        return productLink;
    }

    public void setProductLink(String productLink) {
        this.productLink = productLink;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    /**
     * The fields that were set, for a merge with updateChildren: unset (null) strings are left
     * out so the stored values stay; productQuantity is always included.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (productId != null) map.put("productId", productId);
        if (productName != null) map.put("productName", productName);
        if (productUnit != null) map.put("productUnit", productUnit);
        if (productType != null) map.put("productType", productType);
        if (productLink != null) map.put("productLink", productLink);
        map.put("productQuantity", productQuantity);
        return map;
    }
}
