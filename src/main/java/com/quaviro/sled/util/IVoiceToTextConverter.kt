package com.quaviro.sled.util

/**
 * Turns a recorded voice message (AMR file) into text. The implementation comes from the
 * speech_recognition plugin through creator, unless a ServiceLoader implementation is found.
 */
interface IVoiceToTextConverter {
    companion object {
        val creator: Method.FuncE<IVoiceToTextConverter> = IVoiceToTextConverterCreator
    }

    interface ConvertToTextListener {
        fun onResult(partResult: String, isLast: Boolean)
        fun onFinish(result: String)
        fun onError(message: String)
    }

    fun setListener(listener: ConvertToTextListener?)

    fun convertAmrToText(filePath: String)

    fun cancelConvert()
}
