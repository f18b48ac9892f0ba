/*
 * Iterates over provider class names that are gathered lazily on the first hasNext or next.
 * names() reads each matching configuration file once, parse strips comments and blank lines, and
 * next loads each name without initializing it and checks it against the service type. The
 * instance is a one-pass iterator, and reading or loading errors surface as IllegalStateException.
 */
package com.google.auto.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Like java.util.ServiceLoader, but hands out the registered classes instead of instances: the
 * classes named in every META-INF/services/&lt;service name&gt; file the class loader sees, each
 * once, in the order found. A name that is no subclass of the service fails.
 */
public class ServiceClassLoader<S> implements Iterator<Class<? extends S>> {
    private static final String PREFIX = "META-INF/services/";

    private final Class<S> service;
    private final ClassLoader loader;
    /**
     * Null until first use; after that it is the only source of names, so a second pass needs a
     * new instance.
     */
    private Iterator<String> names;

    public ServiceClassLoader(Class<S> service, ClassLoader loader) {
        this.service = service;
        this.loader = loader != null ? loader : ClassLoader.getSystemClassLoader();
    }

    private Iterator<String> names() {
        if (names == null) {
            // A LinkedHashSet drops names listed in more than one file and keeps first-seen order:
            // A,B in one file and B,C in another give A,B,C.
            Set<String> found = new LinkedHashSet<>();
            try {
                Enumeration<URL> configs = loader.getResources(PREFIX + service.getName());
                while (configs.hasMoreElements())
                    found.addAll(parse(configs.nextElement()));
            } catch (IOException e) {
                throw new IllegalStateException(service.getName() + ": error reading configuration files", e);
            }
            names = found.iterator();
        }
        return names;
    }

    private static List<String> parse(URL url) throws IOException {
        List<String> result = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Text from '#' on is a comment, so "com.x.Impl # note" yields "com.x.Impl", and
                // lines left blank are skipped.
                int comment = line.indexOf('#');
                if (comment >= 0)
                    line = line.substring(0, comment);
                line = line.trim();
                if (line.length() > 0)
                    result.add(line);
            }
        } finally {
            reader.close();
        }
        return result;
    }

    @Override
    public boolean hasNext() {
        return names().hasNext();
    }

    @Override
    public Class<? extends S> next() {
        if (!hasNext())
            throw new NoSuchElementException();
        String name = names().next();
        try {
            // Passing false loads the class without running its static initializers; asSubclass
            // throws ClassCastException when the class is not a subtype of the service.
            return Class.forName(name, false, loader).asSubclass(service);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException(service.getName() + ": provider " + name + " not usable", e);
        }
    }
}
