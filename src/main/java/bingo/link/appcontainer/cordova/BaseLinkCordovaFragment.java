/*
 * Sets Cordova preferences on top of the parsed config.xml.
 */
package bingo.link.appcontainer.cordova;

import com.quaviro.cordova.nativeplugin.CordovaFragment;
import com.quaviro.sled.atcompile.ATCompileUtil;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;

public class BaseLinkCordovaFragment extends CordovaFragment {

	@Override
	protected ConfigXmlParser parseConfigXml() {

		// Preferences set after the parent parse replace any same-named values read from
		// config.xml.
		ConfigXmlParser parser = super.parseConfigXml();
		CordovaPreferences cordovaPreferences = parser.getPreferences();
		// %08x zero-pads the colour to eight hex digits, so 0xFF336699 becomes #ff336699.
		cordovaPreferences.set("StatusBarBackgroundColor", "#" + String.format("%08x", ATCompileUtil.ATColor.COMMON_BG));
		cordovaPreferences.set("AppendUserAgent", "linkmessenger");
		return parser;
	}
}
