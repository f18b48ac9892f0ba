/*
 * Declares an empty public class with no fields, methods or nested types.
 */
package com.quaviro.sled.http;

public class BlogServiceApi {
}
