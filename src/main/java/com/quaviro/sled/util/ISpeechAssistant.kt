/*
 * Defines the speech-recognition contract the app codes against, while the concrete class comes
 * from the speech_recognition plugin. The companion creator fetches the plugin's factory binder,
 * asks it for the implementation class name, loads that class with the plugin's class loader and
 * instantiates it. Callers drive the instance with startListening, stop, cancel or onActionUp and
 * get results through RecognizerListener.
 */
package com.quaviro.sled.util

import com.qihoo360.replugin.RePlugin

abstract class ISpeechAssistant {
    companion object {
        val creator: Method.FuncE<ISpeechAssistant>
        init {
            // The implementation class is provided by the speech_recognition plugin
            creator = object : Method.FuncE<ISpeechAssistant>
            {
                override fun invoke(): ISpeechAssistant {
                    var factory = RePlugin.fetchBinder("speech_recognition", "SpeechRecognitionFactory")
                    var f = SpeechRecognitionFactory.Stub.asInterface(factory)

                    var loader = RePlugin.fetchClassLoader("speech_recognition")
                    var clazz = loader.loadClass(f.getSpeechAssistantClassName())

                    // newInstance needs a no-argument constructor, and the cast throws
                    // ClassCastException if the loaded class does not extend ISpeechAssistant.
                    return clazz.newInstance() as ISpeechAssistant
                }
            }
        }
    }

    var listener: RecognizerListener? = null

    interface RecognizerListener
    {
        fun onResult(recognizerResult: String, participle: List<String>, isLast: Boolean, extra: Any?)
        fun onError(errorMsg: String)
        fun onVolumeChanged(volume: Int, bytes: ByteArray)
        fun onBeginOfSpeech()
        fun onEndOfSpeech(audioFilePath: String)
    }

    abstract fun updateLexicon(lexiconName: String, lexiconContents: MutableList<String>): Boolean
    abstract fun destroy()
    abstract fun startListening(listener: RecognizerListener?)
    abstract fun onActionUp()
    abstract fun cancel()
    abstract fun stop()
}
