// Stand-in for the card renderer (part of the native card library, not runnable on a JVM):
// renders one action as a button added to viewGroup; clicking it calls the action handler.
package io.adaptivecards.renderer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;

public interface IBaseActionElementRenderer {
    Button render(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fragmentManager, ViewGroup viewGroup,
                  BaseActionElement actionElement, ICardActionHandler cardActionHandler, HostConfig hostConfig);
}
