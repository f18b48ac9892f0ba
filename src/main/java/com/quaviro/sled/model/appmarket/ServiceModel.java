// H2-SKELETON
package com.quaviro.sled.model.appmarket;

public class ServiceModel {
}
