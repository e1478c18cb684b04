/*
 * Lists the two application models, BUSINESS and ENTERPRISE.
 */
package com.norrinex.platformmodels.enums;

public enum AppModel {
    BUSINESS,
    ENTERPRISE
}
