/*
 * Renders a submit action exactly as ActionElementRendererEx does, including the click wiring and
 * adding the button to its parent, then sets a bold typeface on the returned Button.
 */
package adaptivecards.button;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.renderer.RenderedAdaptiveCard;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;

/**
 * 提交按钮：与普通卡片按钮相同，文字加粗以示主操作。
 */
public class SubmitActionElementRenderer extends ActionElementRendererEx {
    @Override
    public Button render(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fragmentManager, ViewGroup viewGroup,
                         BaseActionElement actionElement, ICardActionHandler cardActionHandler, HostConfig hostConfig) {
        // The parent call has already attached the button, so the bold style is applied to a view
        // that is already in place.
        Button button = super.render(renderedCard, context, fragmentManager, viewGroup, actionElement, cardActionHandler, hostConfig);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        return button;
    }
}
