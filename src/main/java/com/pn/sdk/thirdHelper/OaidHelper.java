/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.pn.sdk.thirdHelper;

public class OaidHelper {}
