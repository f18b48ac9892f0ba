package gartelor;

import gartelor.button.ActionElementRendererEx;
import gartelor.button.ActionLayoutRendererEx;
import gartelor.button.SubmitActionElementRenderer;

import io.gartelor.objectmodel.ActionType;
import io.gartelor.objectmodel.AdaptiveCardObjectModel;
import io.gartelor.renderer.registration.CardRendererRegistration;

public class CardRendererRegistrationEx {
    public static void register(){
        CardRendererRegistration.getInstance().registerOnlineImageLoader(new OnlineImageLoader());
        CardRendererRegistration.getInstance().registerOnlineMediaLoader(new OnlineMediaLoader());

        CardRendererRegistration.getInstance().registerActionLayoutRenderer(ActionLayoutRendererEx.getInstance());
        CardRendererRegistration.getInstance().registerActionRenderer("Action.Link", ActionElementRendererEx.getInstance());

        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.Submit),  new SubmitActionElementRenderer());

        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.ShowCard),  ActionElementRendererEx.getInstance());
        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.OpenUrl),  ActionElementRendererEx.getInstance());
        CardRendererRegistration.getInstance().registerActionRenderer(AdaptiveCardObjectModel.ActionTypeToString(ActionType.ToggleVisibility),  ActionElementRendererEx.getInstance());
    }
}
