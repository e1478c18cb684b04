package com.norrinex.platformmodels;

import java.io.Serializable;

/**
 * No fields. ServiceApiMapper answers NOT_SUPPORTED wherever one is passed.
 */
public class ShippingMethod implements Serializable {
}
