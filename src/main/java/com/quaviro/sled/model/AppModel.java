// H2-SKELETON
package com.quaviro.sled.model;

public class AppModel {
}
