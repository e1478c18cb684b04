/*
 * Extends the shared Variation model with a stock-management flag and a stock count, both stored
 * as given. Nothing here ties the count to the flag, and a count never set reads as zero.
 */
package com.prilalix.models;

import com.norrinex.platformmodels.Variation;

public class PrilaLixVariation extends Variation {
    private boolean stockManagement;
    private int stock;

    public boolean isStockManagement() {
        return stockManagement;
    }

    public void setStockManagement(boolean stockManagement) {
        this.stockManagement = stockManagement;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
