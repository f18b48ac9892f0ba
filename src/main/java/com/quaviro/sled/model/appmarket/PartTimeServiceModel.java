/*
 * Holds a part-time enterprise's service with every column inherited from OuterServiceModel, and
 * adds only a conversion into the app market's ServiceModel.
 */
package com.quaviro.sled.model.appmarket;

/**
 * 兼职企业的服务（应用），存于partTimeServiceModel表；列与外部服务相同。
 */
public class PartTimeServiceModel extends OuterServiceModel {

    /**
     * 转为应用市场的服务模型
     */
    public ServiceModel parseToServiceModel() {
        // Only id, ecode, code, name, icon and actionParams are copied; every other ServiceModel
        // field keeps its default of 0, false or null.
        ServiceModel model = new ServiceModel();
        model.setId(id);
        model.setECode(ecode);
        model.setCode(code);
        model.setName(name);
        model.setIcon(icon);
        model.setActionParams(actionParams);
        return model;
    }

}
