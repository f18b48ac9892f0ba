/*
 * Holds the title and the raw actionParams string of an Action.Link button, created as a
 * Custom-type action; GetTitle is overridden so renderers calling it get the stored title.
 */
package adaptivecards.button;

import io.adaptivecards.objectmodel.ActionType;
import io.adaptivecards.objectmodel.BaseActionElement;

/**
 * 卡片中的"Action.Link"按钮：点击时执行actionParams（本应用的动作协议）。
 */
public class LinkActionElement extends BaseActionElement {
    protected String title;
    protected String actionParams;

    public LinkActionElement(String title, String actionParams) {
        super(ActionType.Custom);
        this.title = title;
        this.actionParams = actionParams;
    }

    @Override
    public String GetTitle() {
        return title;
    }

    public String getActionParams() {
        return actionParams;
    }
}
