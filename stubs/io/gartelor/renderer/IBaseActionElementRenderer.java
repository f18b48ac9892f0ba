// Stand-in for the card renderer (part of the native card library, not runnable on a JVM):
// renders one action as a button added to viewGroup; clicking it calls the action handler.
package io.gartelor.renderer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import io.gartelor.objectmodel.BaseActionElement;
import io.gartelor.objectmodel.HostConfig;
import io.gartelor.renderer.actionhandler.ICardActionHandler;

public interface IBaseActionElementRenderer {
    Button render(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fragmentManager, ViewGroup viewGroup,
                  BaseActionElement actionElement, ICardActionHandler cardActionHandler, HostConfig hostConfig);
}
