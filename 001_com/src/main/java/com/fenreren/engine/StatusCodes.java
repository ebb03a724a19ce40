/*
 * Integer status codes: one for success, zero for nothing, and a negative value for each failure
 * kind.
 */
package com.fenreren.engine;

public interface StatusCodes {
    int STATUS_OK = 1;
    int STATUS_NONE = 0;
    int STATUS_ERROR = -1;
    int STATUS_TIMEOUT = -2;
    int STATUS_DENIED = -3;
    int STATUS_FULL = -4;
    int STATUS_INVALID = -6;
    int STATUS_NOT_FOUND = -9;
    int STATUS_OVERFLOW = -14;
}
