package com.quaviro.ssov2.resolve

class SsoV2ResultResolver(private val responseText: String) {

    fun fillIn(obj: Any) {
        // Splits on newline, then each line at its first ':', so "a:1\nb:2" gives [a, 1, b, 2] and pairs a=1, b=2.
        val split = responseText.split("\n").flatMap { it.split(":", limit = 2) }.toTypedArray()
        var i = 0
        // Pairs of key and value; an unpaired trailing item is skipped
        while (i + 1 < split.size) {
            val key = split[i]
            val value = split[i + 1]
            try {
                val declaredFields = obj.javaClass.declaredFields
                for (field in declaredFields) {
                    if (field.isAnnotationPresent(ResultKey::class.java)) {
                        val annotation =
                            field.getAnnotation(ResultKey::class.java)
                        // A repeated key overwrites the earlier value. Every field sharing the
                        // name is set.
                        if (annotation.name == key) {
                            field.isAccessible = true
                            field.set(obj, value)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            i += 2
        }
    }
}
