package adaptivecards;

import io.adaptivecards.renderer.IOnlineMediaLoader;

/**
 * 卡片中的网络媒体加载器。
 */
public class OnlineMediaLoader implements IOnlineMediaLoader {
}
