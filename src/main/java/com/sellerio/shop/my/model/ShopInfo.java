/*
 * Serializable type that declares no fields or methods.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;

public class ShopInfo implements Serializable {
    //商家账户信息

}
