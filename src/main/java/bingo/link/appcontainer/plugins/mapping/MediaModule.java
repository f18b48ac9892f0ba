/*
 * Re-exposes the inherited Weex media module in this package, unchanged.
 */
package bingo.link.appcontainer.plugins.mapping;

public class MediaModule extends com.quaviro.nativeplugin.plugins.mapping.weex.module.MediaModule {
}
