// Stand-in for the card renderer (part of the native card library, not runnable on a JVM):
// lays out a card's actions inside viewGroup and returns the layout.
package io.adaptivecards.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;

public interface IActionLayoutRenderer {
    View renderActions(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fragmentManager, ViewGroup viewGroup,
                       List<BaseActionElement> actions, ICardActionHandler cardActionHandler, HostConfig hostConfig);
}
