package gartelor;

import io.gartelor.renderer.IOnlineMediaLoader;

/**
 * 卡片中的网络媒体加载器。
 */
public class OnlineMediaLoader implements IOnlineMediaLoader {
}
