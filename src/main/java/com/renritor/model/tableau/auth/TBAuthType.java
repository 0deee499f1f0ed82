package com.renritor.model.tableau.auth;

/**
 * How a profile signs in; the profile dialog stacks its panels in this order.
 */
public enum TBAuthType {
    USER_PASSWORD,
    USER_TOKEN
}
