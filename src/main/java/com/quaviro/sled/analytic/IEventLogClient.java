package com.quaviro.sled.analytic;

import java.io.File;

/**
 * How the events reach the server: each as a line of text, collected in a file that is uploaded.
 */
public interface IEventLogClient {
    String toEventString(Event event);

    void putFile(String fileName, File file) throws Exception;
}
