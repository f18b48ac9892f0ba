package com.google.gson.extensions;

/**
 * The same factory under the package name some callers use: the shared Gson instances of
 * com.google.gson.extension.GsonFactory.
 */
public class GsonFactory extends com.google.gson.extension.GsonFactory {
}
