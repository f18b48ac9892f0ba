package com.tencent.rtmp.video;

import video.gpu.image.filter.base.BaseFilter;

/**
 * A pass-through filter the pusher may keep between pipeline rebuilds; resetPipeline drops it.
 */
final class CachedFilter extends BaseFilter {
}
