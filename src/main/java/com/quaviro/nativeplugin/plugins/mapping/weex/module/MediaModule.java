package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;

/**
 * weex的"Media"模块，方法由MappingTypeModuleFactory从"media"插件映射而来。
 */
public class MediaModule extends ModuleMappingBase {
}
