/*
 * Registers the app's online image and media loaders, the action layout renderer and the action
 * renderers in the shared CardRendererRegistration singleton. AdaptiveCardParseView calls it in
 * its constructor, before any rendering. "Action.Link", ShowCard, OpenUrl and ToggleVisibility
 * actions share the single ActionElementRendererEx instance.
 */
package adaptivecards;

import adaptivecards.button.ActionElementRendererEx;
import adaptivecards.button.ActionLayoutRendererEx;
import adaptivecards.button.SubmitActionElementRenderer;

import io.adaptivecards.objectmodel.ActionType;
import io.adaptivecards.objectmodel.AdaptiveCardObjectModel;
import io.adaptivecards.renderer.registration.CardRendererRegistration;

public class CardRendererRegistrationEx {
    public static void register(){
        CardRendererRegistration.getInstance().registerOnlineImageLoader(new OnlineImageLoader());
        CardRendererRegistration.getInstance().registerOnlineMediaLoader(new OnlineMediaLoader());

        CardRendererRegistration.getInstance().registerActionLayoutRenderer(ActionLayoutRendererEx.getInstance());
        CardRendererRegistration.getInstance().registerActionRenderer("Action.Link", ActionElementRendererEx.getInstance());

        // Submit actions get their own renderer, and a new SubmitActionElementRenderer is created
        // on every call to register().
        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.Submit),  new SubmitActionElementRenderer());

        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.ShowCard),  ActionElementRendererEx.getInstance());
        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.OpenUrl),  ActionElementRendererEx.getInstance());
        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.ToggleVisibility),  ActionElementRendererEx.getInstance());
    }
}
