/*
 * Holds one offline product row. The id, name, unit and type are fixed when the object is built;
 * only the quantity can change afterwards, through its setter.
 */
package com.lormerex.tbeh.offline.models;

/**
 * One row of the offline "product" table, as ForsahDB.getAllProducts reads it.
 */
public class ProductModel {

    private final int offID;
    private final String productName;
    private final String productUnit;
    private final String productType;
    private int productQuantity;

    public ProductModel(int offID, String productName, String productUnit, String productType, int productQuantity) {
        this.offID = offID;
        this.productName = productName;
        this.productUnit = productUnit;
        this.productType = productType;
        this.productQuantity = productQuantity;
    }

    /** The row id in the offline table. */
    public int getOffID() {
        return offID;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    /**
     * Changes only this object, with no range check: zero or negative quantities are kept as
     * given.
     */
    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }
}
