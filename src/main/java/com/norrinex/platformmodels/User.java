package com.norrinex.platformmodels;

import java.io.Serializable;

/**
 * No fields. Every ServiceApiMapper method taking one answers NOT_SUPPORTED.
 */
public class User implements Serializable {
}
