package com.quaviro.wxpay;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
	private static transient boolean[] $jacocoData;

	private R() {
		$jacocoInit()[0] = true;
	}

	private static boolean[] $jacocoInit() {
		boolean[] probes = $jacocoData;
		if (probes == null) {
			probes = Offline.getProbes(3786838548952998702L, "com/quaviro/wxpay/R", 1);
			$jacocoData = probes;
		}
		return probes;
	}
}
