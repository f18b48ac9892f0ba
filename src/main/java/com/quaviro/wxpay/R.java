package com.quaviro.wxpay;

public final class R {
	private R() {
	}
}
