package com.quaviro.szga_pad_keep;

/**
 * 自动生成的资源清单
 */
public final class R {

    private R() {
    }

}
