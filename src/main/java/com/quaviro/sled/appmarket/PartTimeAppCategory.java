/*
 * Pairs a part-time service category with its part-time services and converts them into the
 * general AppCategory form. Either field may be null, and the accessors then return null or 0
 * instead of throwing.
 */
package com.quaviro.sled.appmarket;

import com.quaviro.sled.model.appmarket.AppCategory;
import com.quaviro.sled.model.appmarket.PartTimeServiceCategoryModel;
import com.quaviro.sled.model.appmarket.PartTimeServiceModel;
import com.quaviro.sled.model.appmarket.ServiceCategoryModel;
import com.quaviro.sled.model.appmarket.ServiceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼职应用, 类别
 */
public class PartTimeAppCategory {
    //类别
    PartTimeServiceCategoryModel categoryModel;
    //应用
    List<PartTimeServiceModel> serviceModels;

    public PartTimeAppCategory(PartTimeServiceCategoryModel categoryModel, List<PartTimeServiceModel> serviceModels) {
        this.categoryModel = categoryModel;
        this.serviceModels = serviceModels;
    }

    String getCategoryName(){
        return categoryModel == null? null: categoryModel.getName();
    }

    int getServiceCount(){
        return serviceModels == null? 0: serviceModels.size();
    }

    public PartTimeServiceModel getServiceModel(int pos) {
        // A negative position, or one such as 3 on a list of size 3, returns null rather than
        // throwing.
        if(serviceModels == null || serviceModels.isEmpty() || (pos < 0 || pos >= serviceModels.size())) return null;
        return serviceModels.get(pos);
    }

    public AppCategory parseTo(){
        // Returns null, not an empty category, when the category is missing or there are no
        // services, so callers must check the result.
        if(categoryModel == null || serviceModels == null || serviceModels.isEmpty()) return null;
        ServiceCategoryModel serviceCategoryModel = categoryModel.parseTo();
        List<ServiceModel> models = new ArrayList<>();
        // Each service is converted in list order, so positions in the resulting AppCategory match
        // getServiceModel positions.
        for (PartTimeServiceModel partTimeServiceModel : serviceModels) {
            models.add(partTimeServiceModel.parseToServiceModel());

        }
        return new AppCategory(serviceCategoryModel, models);
    }
}
