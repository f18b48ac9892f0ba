// Stand-in for the meeting SDK's raw data memory mode (the SDK's meeting engine is native).
package us.zoom.sdk;

public enum ZoomSDKRawDataMemoryMode {
    ZoomSDKRawDataMemoryModeStack, ZoomSDKRawDataMemoryModeHeap
}
