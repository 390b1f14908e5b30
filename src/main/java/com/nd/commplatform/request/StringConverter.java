/*
 * Declares a single method that turns a value of type T into a String.
 */
package com.nd.commplatform.request;

public interface StringConverter<T>
{
    String convert(T obj);
}
