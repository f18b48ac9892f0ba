package com.quaviro.sled.apns.processor;

import com.quaviro.sled.model.DMessageModel;

/**
 * One kind of conversation's handling of received messages. The before listener runs first and
 * ends the handling by returning true; the finish listener runs when the processor did not.
 */
public interface ProcessInterface {
    interface BeforProcessListener {
        boolean process(DMessageModel msg);
    }

    interface FinishProcessListener {
        void process(DMessageModel msg);
    }

    void setBeforProcessListener(BeforProcessListener listener);

    void setFinishProcessListener(FinishProcessListener listener);

    boolean process(DMessageModel msg);
}
