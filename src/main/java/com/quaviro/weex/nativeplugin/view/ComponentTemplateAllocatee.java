/*
 * Manages a fixed pool of twelve component template classes, each paired with a key and a view
 * builder, so each native view type identified by a key can be served through its own Weex
 * component class. alloc binds a key and builder to a template and returns its class;
 * getViewBuilder later maps that class back to the builder that creates the view. The pool is
 * static and shared by all callers.
 */
package com.quaviro.weex.nativeplugin.view;

import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.google.common.base.Function;
import com.taobao.weex.ui.component.WXComponent;

import java.util.ArrayList;
import java.util.List;

public class ComponentTemplateAllocatee {
    public static List<Rela> relas = new ArrayList<>();

    static {
        init();
    }

    public static void init() {
        relas.add(new Rela(ComponentTemplate1.class));
        relas.add(new Rela(ComponentTemplate2.class));
        relas.add(new Rela(ComponentTemplate3.class));
        relas.add(new Rela(ComponentTemplate4.class));
        relas.add(new Rela(ComponentTemplate5.class));
        relas.add(new Rela(ComponentTemplate6.class));
        relas.add(new Rela(ComponentTemplate7.class));
        relas.add(new Rela(ComponentTemplate8.class));
        relas.add(new Rela(ComponentTemplate9.class));
        relas.add(new Rela(ComponentTemplate10.class));
        relas.add(new Rela(ComponentTemplate11.class));
        relas.add(new Rela(ComponentTemplate12.class));
    }

    // returns the template already bound to the key, otherwise binds the first idle template
    public static Class<? extends WXComponent> alloc(String key, Function<INativeViewChannel, INativeView> viewBuilder) {
        Rela idleRela = null;

        // The scan stops at the first entry whose key matches or that is idle, and key must be
        // non-null. Example: with ComponentTemplate1 bound to "a" and ComponentTemplate2 idle,
        // alloc("a") returns ComponentTemplate1, while alloc("b") binds and returns
        // ComponentTemplate2.
        for (Rela rela : relas) {
            if (key.equals(rela.key)) {
                return rela.templateCls;
            } else if (!rela.isBusy()) {
                idleRela = rela;
                break;
            }
        }

        if (idleRela == null) {
            // Reached when every scanned template is bound to another key.
            throw new RuntimeException("Not enough component template!");
        }

        idleRela.key = key;
        idleRela.viewBuilder = viewBuilder;

        return idleRela.templateCls;
    }

    public static Function<INativeViewChannel, INativeView> getViewBuilder(Class<? extends WXComponent> componentTemplateCls) {
        for (Rela rela : relas) {
            if (rela.templateCls.equals(componentTemplateCls)) {
                return rela.viewBuilder;
            }
        }

        // Also null when the class is not in the pool or its slot has no builder.
        return null;
    }

    static class Rela {
        protected String key;
        protected Function<INativeViewChannel, INativeView> viewBuilder;
        protected Class<? extends WXComponent> templateCls;

        public Rela(Class<? extends WXComponent> templateCls) {
            this.templateCls = templateCls;
        }

        /**
         * A slot counts as taken only once a non-null builder is bound; binding with a null
         * builder leaves it idle.
         */
        public boolean isBusy() {
            return viewBuilder != null;
        }
    }
}
