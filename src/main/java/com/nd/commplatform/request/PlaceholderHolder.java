/*
 * Declares an empty public class with no fields or methods, so only its implicit no-argument
 * constructor exists.
 */
package com.nd.commplatform.request;

public class PlaceholderHolder {}
