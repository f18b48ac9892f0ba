// Stand-in for the streaming SDK's TXLivePusher (its pushing runs in a native library): only the
// custom texture-processing hook the camera pipeline calls.
package com.tencent.rtmp;

public class TXLivePusher {
    public interface VideoCustomProcessListener {
        /** Returns the texture to encode and show in place of textureId. */
        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestoryed();
    }
}
