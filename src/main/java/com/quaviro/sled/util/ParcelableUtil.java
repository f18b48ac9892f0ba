/*
 * Turns a Parcelable into raw bytes and back; marshall and unmarshall each use their own pooled
 * Parcel, so chaining them yields an independent copy.
 */
package com.quaviro.sled.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Copies a Parcelable through its parcel bytes; used to clone messages.
 */
public class ParcelableUtil {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // After unmarshall the read position sits at the end of the data, so it must be
            // rewound or the creator would read past everything just loaded.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
