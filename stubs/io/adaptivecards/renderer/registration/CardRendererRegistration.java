// Stand-in for the card renderer (part of the native card library, not runnable on a JVM):
// the renderers and loaders the host registers.
package io.adaptivecards.renderer.registration;

import java.util.HashMap;
import java.util.Map;

import io.adaptivecards.renderer.IActionLayoutRenderer;
import io.adaptivecards.renderer.IBaseActionElementRenderer;
import io.adaptivecards.renderer.IOnlineImageLoader;
import io.adaptivecards.renderer.IOnlineMediaLoader;

/**
 * Starts with no renderers registered, unlike the library's registration, whose constructor adds
 * the default renderers for the built-in card elements.
 */
public class CardRendererRegistration {
    private static CardRendererRegistration instance;

    private final Map<String, IBaseActionElementRenderer> actionRenderers = new HashMap<>();
    private IActionLayoutRenderer actionLayoutRenderer;
    private IOnlineImageLoader onlineImageLoader;
    private IOnlineMediaLoader onlineMediaLoader;

    public static synchronized CardRendererRegistration getInstance() {
        if (instance == null)
            instance = new CardRendererRegistration();
        return instance;
    }

    public void registerActionRenderer(String actionType, IBaseActionElementRenderer renderer) {
        actionRenderers.put(actionType, renderer);
    }

    public IBaseActionElementRenderer getActionRenderer(String actionType) {
        return actionRenderers.get(actionType);
    }

    public void registerActionLayoutRenderer(IActionLayoutRenderer renderer) {
        actionLayoutRenderer = renderer;
    }

    public IActionLayoutRenderer getActionLayoutRenderer() {
        return actionLayoutRenderer;
    }

    public void registerOnlineImageLoader(IOnlineImageLoader loader) {
        onlineImageLoader = loader;
    }

    public IOnlineImageLoader getOnlineImageLoader() {
        return onlineImageLoader;
    }

    public void registerOnlineMediaLoader(IOnlineMediaLoader loader) {
        onlineMediaLoader = loader;
    }
}
