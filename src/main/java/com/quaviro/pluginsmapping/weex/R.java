package com.quaviro.pluginsmapping.weex;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
    private static transient boolean[] $jacocoData;

    private R() {
        boolean[] probes = $jacocoInit();
        probes[0] = true;
    }

    public static final class string {
        private static transient boolean[] $jacocoData;
        public static final int app_name = 2131820816;

        private string() {
            boolean[] probes = $jacocoInit();
            probes[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(1406037635853904372L, "com/quaviro/pluginsmapping/weex/R$string", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(382080275542972370L, "com/quaviro/pluginsmapping/weex/R", 1);
            $jacocoData = probes;
        }
        return probes;
    }
}
