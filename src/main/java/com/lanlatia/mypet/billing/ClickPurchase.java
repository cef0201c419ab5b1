/*
 * Receives the index of the tapped product row from the adapter.
 */
package com.lanlatia.mypet.billing;

public interface ClickPurchase {
    public void onClickItem(int i);
}
