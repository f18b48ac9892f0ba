/*
 * A test screen that calls service-catalog queries and a discovery command when buttons are
 * pressed, and logs the results. Most buttons start a new thread that calls one static
 * ServiceModel method and catches any Throwable. The getAllLocationServices button instead calls
 * the discovery API on the click thread and gets its reply through a callback. serviceId and
 * categoryId are filled in by the getServiceList button and then read by the getByIdOrCode and
 * getListByCategory buttons. Press getServiceList first, or those two queries get null arguments.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bingo.lightapp.ICallback;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;

import java.util.HashMap;
import java.util.List;

public class CommonTestFragment extends CMBaseFragment {
    private static final String TAG = "CommonTestFragment";

    /**
     * Written by the getServiceList worker thread and read by later worker threads; both stay null
     * until a service list has been loaded.
     */
    private String serviceId;
    private String categoryId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_test_fragment_layout, null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.getServiceList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The work runs on a fresh thread so the click returns at once; each press starts
                // another thread, so repeated presses can run queries at the same time.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ServiceModel> serviceModels = ServiceModel.getServiceList();
                            // On a null or empty list nothing is logged, and serviceId and
                            // categoryId keep their earlier values.
                            if (serviceModels == null || serviceModels.isEmpty()) {
                                return;
                            }
                            for(ServiceModel serviceModel : serviceModels) {
                                // Ids are copied from each model in turn until serviceId is
                                // non-empty. For ids ["", "a7"], the first model sets serviceId to
                                // "" and the second then sets it to "a7" along with its category.
                                // Once set, later presses never change it.
                                if (TextUtils.isEmpty(serviceId)) {
                                    serviceId = serviceModel.getId();
                                    categoryId = serviceModel.getCategory();
                                }
                                // Only models that have a non-empty code are logged, one debug
                                // line each.
                                if (!TextUtils.isEmpty(serviceModel.getCode())) {
                                    LogPrint.debug(TAG, "code:" + serviceModel.getCode());
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        });

        findViewById(R.id.getByIdOrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the id kept by getServiceList, which is null if that button
                            // has not completed yet.
                            ServiceModel.getByIdOrCode(serviceId);
                            LogPrint.debug("");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        findViewById(R.id.getFavoriteServiceList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ServiceModel.getFavoriteServiceList(null);
                            LogPrint.debug("");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The search term is fixed at "G".
                            ServiceModel.search("G");
                            LogPrint.debug("");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        findViewById(R.id.getListByCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the category taken from the same model that supplied serviceId.
                            ServiceModel.getListByCategory(categoryId);
                            LogPrint.debug("");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        findViewById(R.id.getTopLevelServiceModels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ServiceModel.getTopLevelServiceModels(null);
                            LogPrint.debug("");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        findViewById(R.id.getSecondLevelServiceModels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ServiceModel.getSecondLevelServiceModels();
                            LogPrint.debug("");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        findViewById(R.id.getAllLocationServices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this call is made directly on the click thread. Its
                // outcome comes back through the ICallback, whose three methods only log.
                try {
                    // The command is one string with a newline between its section line and its
                    // key line; the parameter map is empty.
                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), "[OpenBuiltIn]\nkey=getAllLocationServices", new HashMap(), new ICallback() {

                        @Override
                        public void success() {
                            LogPrint.debug("");
                        }

                        @Override
                        public void success(Object obj) {
                            LogPrint.debug("");
                        }

                        @Override
                        public void error(Object obj) {
                            LogPrint.debug("");
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.setSyncService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // There is no try block here, so the "end" line is logged only if
                        // syncService returns normally.
                        LogPrint.debug("flutter", "syncService start");
                        ServiceModel.syncService();
                        LogPrint.debug("flutter", "syncService end");
                    }
                }).start();
            }
        });
    }
}
