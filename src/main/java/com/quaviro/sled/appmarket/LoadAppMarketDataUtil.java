/*
 * Splits the current company's services into a home-page list and a recommended list. Favorites
 * fill the home page, capped at eleven unless the quick-service grid show mode is HIDE or
 * HIDE_BUT_EDIT_PAGE_SHOW_HOME. Favorites past the cap join the recommendations, and home-page
 * services are taken out of them.
 */
package com.quaviro.sled.appmarket;

import android.util.Pair;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.appmarket.ServiceModel;

import java.util.ArrayList;
import java.util.List;

public class LoadAppMarketDataUtil {

    public static Pair<List<ServiceModel>, List<ServiceModel>> getHomePageAndRecommendApp(String eCode){
        // A different company code yields two empty lists without running either query.
        if(!DUserModel.isSameCompany(eCode)) return new Pair<>(new ArrayList<>(), new ArrayList<>());
        //推荐的应用
        List<ServiceModel> recommendedModelList = ServiceModel.getRecommendQuery().execute();
        if(recommendedModelList == null) recommendedModelList = new ArrayList<>();
        //用户自己点亮的应用
        List<ServiceModel> userLightServiceModels = ServiceModel.getFavoriteQuery().execute();
        List<ServiceModel> pageHomeModels = new ArrayList<>();
        if(userLightServiceModels != null) {
            if (ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE == ATCompileUtil.QuickServiceGridShowMode.HIDE ||
                    ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE == ATCompileUtil.QuickServiceGridShowMode.HIDE_BUT_EDIT_PAGE_SHOW_HOME) {
                pageHomeModels.addAll(userLightServiceModels);
            } else {
                // With 14 favorites in a shown grid, the first 11 go to the home page and the
                // remaining 3 are appended to the recommendations.
                if (userLightServiceModels.size() <= 11)
                    pageHomeModels.addAll(userLightServiceModels);
                else
                    pageHomeModels.addAll(userLightServiceModels.subList(0, 11));
            }
            // Both removals use the home-page list, so only favorites past the cap are added back
            // to the recommendations.
            recommendedModelList.removeAll(pageHomeModels);
            userLightServiceModels.removeAll(pageHomeModels);
            recommendedModelList.addAll(userLightServiceModels);
        }

        return new Pair<>(pageHomeModels, recommendedModelList);
    }
}
