/*
 * An empty serializable type with no fields, passed to insertPaymentMethod.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;

public class PaymentMethod implements Serializable {
}
