/*
 * Renders one card action as a plain Button labelled with the action's title, adds it to the given
 * parent and returns it; a click hands the action and the rendered card to the card's action
 * handler. The single shared instance is also the fallback that ActionLayoutRendererEx uses for
 * unregistered action types.
 */
package adaptivecards.button;

import adaptivecards.DefaultCardActionHandler;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.renderer.IBaseActionElementRenderer;
import io.adaptivecards.renderer.RenderedAdaptiveCard;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;

/**
 * 卡片按钮：标题为按钮文字，点击交给卡片的动作处理器。
 */
public class ActionElementRendererEx implements IBaseActionElementRenderer {
    private static final ActionElementRendererEx instance = new ActionElementRendererEx();

    public static ActionElementRendererEx getInstance() {
        return instance;
    }

    @Override
    public Button render(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fragmentManager, ViewGroup viewGroup,
                         BaseActionElement actionElement, ICardActionHandler cardActionHandler, HostConfig hostConfig) {
        Button button = new Button(context);
        button.setText(actionElement.GetTitle());
        // Keeps the title's own casing rather than the Button's default upper case.
        button.setAllCaps(false);
        button.setOnClickListener(v -> {
            // A DefaultCardActionHandler is told which button was pressed before onAction runs.
            if (cardActionHandler instanceof DefaultCardActionHandler)
                ((DefaultCardActionHandler) cardActionHandler).setClickButton(button);
            cardActionHandler.onAction(actionElement, renderedCard);
        });
        viewGroup.addView(button);
        return button;
    }
}
