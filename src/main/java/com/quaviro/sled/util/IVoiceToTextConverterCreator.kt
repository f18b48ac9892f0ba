/*
 * Builds an IVoiceToTextConverter the way ISpeechAssistant is built: the plugin's factory binder
 * names the class, and the plugin's class loader loads and instantiates it.
 */
package com.quaviro.sled.util

import com.qihoo360.replugin.RePlugin

object IVoiceToTextConverterCreator : Method.FuncE<IVoiceToTextConverter>
{
    override fun invoke(): IVoiceToTextConverter {
        var factory = RePlugin.fetchBinder("speech_recognition", "SpeechRecognitionFactory")
        var f = SpeechRecognitionFactory.Stub.asInterface(factory)

        var loader = RePlugin.fetchClassLoader("speech_recognition")
        var clazz = loader.loadClass(f.getVoiceToTextConverterClassName())

        return clazz.newInstance() as IVoiceToTextConverter
    }
}
