/*
 * Serializable, read-only merchant record: id, name and image are fixed by the constructor, with
 * private fields and no setters.
 */
package burger.food.king.coupons.model;

import java.io.Serializable;

public class Merchant implements Serializable {

    private int id;
    private String merchantName;
    private String merchantImg;

    /**
     * Stores each argument as given, nulls included.
     */
    public Merchant(int id, String merchantName,String merchantImg)
    {
        this.id = id;
        this.merchantName = merchantName;
        this.merchantImg = merchantImg;
    }
    public int getId()
    {
        return id;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public String getMerchantImg()
    {
        return merchantImg;
    }
}
