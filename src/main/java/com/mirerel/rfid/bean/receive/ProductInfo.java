/*
 * Holds product identity read back from the device: whether it is a module or a reader, its serial
 * number, an OUI code string and its model name, on top of Success.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.ProductType;

/**
 * ProductInfo CMD_GET_PRODUCT_INFO 产品信息
 */
public class ProductInfo extends Success {

    /**
     * 产品类型
     * 0，模块
     * 1，读写器
     */
    private ProductType productType;

    /**
     * 产品序列号
     */
    private int serialNo;

    /**
     * oui 码
     */
    private String reserve;

    /**
     * 产品型号
     */
    private String model;

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    /**
     * Serial number held as an int, so any leading zeros of a printed serial are lost.
     */
    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Returns the OUI code string described on the field, despite the reserve name.
     */
    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Both string fields print in quotes, giving 'null' when unset.
     */
    @Override
    public String toString() {
        return "ProductInfo{" +
                "productType=" + productType +
                ", serialNo=" + serialNo +
                ", reserve='" + reserve + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
