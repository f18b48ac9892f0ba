package com.quaviro.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that passes everything to another one; subclasses add to what closing it does.
 */
public class InputStreamProxy extends FilterInputStream {

    public InputStreamProxy(InputStream in) {
        super(in);
    }
}
