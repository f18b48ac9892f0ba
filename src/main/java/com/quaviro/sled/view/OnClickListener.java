// H2-SKELETON
package com.quaviro.sled.view;

public interface OnClickListener {
}
