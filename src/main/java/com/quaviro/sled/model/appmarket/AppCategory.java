/*
 * Pairs one service category with its list of services for display. The accessors tolerate a null
 * category or list, returning null or 0 instead of throwing.
 */
package com.quaviro.sled.model.appmarket;

import java.util.List;

public class AppCategory {
    ServiceCategoryModel categoryModel;
    List<ServiceModel> serviceModels;

    public AppCategory(ServiceCategoryModel categoryModel, List<ServiceModel> serviceModels) {
        this.categoryModel = categoryModel;
        this.serviceModels = serviceModels;
    }

    public String getCategoryName() {
        return categoryModel == null ? null : categoryModel.getCategoryName();
    }

    public int getServiceCount() {
        return serviceModels == null ? 0 : serviceModels.size();
    }

    public ServiceModel getServiceModel(int index) {
        // Returns null for a missing or empty list and for any index outside 0 to size−1, e.g.
        // index 3 of a 3-element list.
        return (serviceModels == null || serviceModels.isEmpty() || index < 0 || index >= serviceModels.size()) ? null : serviceModels.get(index);
    }

    public ServiceCategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(ServiceCategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public List<ServiceModel> getServiceModels() {
        return serviceModels;
    }

    public void setServiceModels(List<ServiceModel> serviceModels) {
        this.serviceModels = serviceModels;
    }
}
