/*
 * Builds the card's action row: each action, in list order, is rendered into a horizontal
 * LinearLayout by the renderer registered for its type string, and the row is then appended to the
 * given parent at full width and wrapped height.
 */
package adaptivecards.button;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.renderer.IActionLayoutRenderer;
import io.adaptivecards.renderer.IBaseActionElementRenderer;
import io.adaptivecards.renderer.RenderedAdaptiveCard;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;
import io.adaptivecards.renderer.registration.CardRendererRegistration;

/**
 * 卡片底部的按钮行：按钮等宽横排，各按钮由其类型登记的渲染器生成。
 */
public class ActionLayoutRendererEx implements IActionLayoutRenderer {
    private static final ActionLayoutRendererEx instance = new ActionLayoutRendererEx();

    public static ActionLayoutRendererEx getInstance() {
        return instance;
    }

    @Override
    public View renderActions(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fragmentManager, ViewGroup viewGroup,
                              List<BaseActionElement> actions, ICardActionHandler cardActionHandler, HostConfig hostConfig) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (BaseActionElement action : actions) {
            IBaseActionElementRenderer renderer = CardRendererRegistration.getInstance().getActionRenderer(action.GetElementTypeString());
            // An action type with no registered renderer still gets a plain button.
            if (renderer == null) renderer = ActionElementRendererEx.getInstance();
            // The renderer gets the row as its parent and adds the view itself; this loop only
            // resizes the view it returns.
            View button = renderer.render(renderedCard, context, fragmentManager, layout, action, cardActionHandler, hostConfig);
            // Width 0 with weight 1 splits the row evenly, so three buttons take a third each;
            // this replaces any layout params the renderer set when it added the view.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        viewGroup.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
