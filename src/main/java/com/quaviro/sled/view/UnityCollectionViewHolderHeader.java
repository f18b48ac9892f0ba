// H2-SKELETON
package com.quaviro.sled.view;

public class UnityCollectionViewHolderHeader {
}
