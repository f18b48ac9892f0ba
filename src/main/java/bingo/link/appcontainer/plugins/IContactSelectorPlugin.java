/*
 * Contract for holding a contact selection: read the list, add or remove one SelectorModel.
 */
package bingo.link.appcontainer.plugins;

import com.quaviro.contact.selector.SelectorModel;

import java.util.List;

public interface IContactSelectorPlugin {
    List<SelectorModel> getSelectedList();

    void addSelected(SelectorModel selector);
    void removeSelected(SelectorModel selector);
}
