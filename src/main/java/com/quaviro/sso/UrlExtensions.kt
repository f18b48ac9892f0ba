/*
 * Joins two URL parts, turning backslashes into slashes and leaving exactly one slash between
 * them; either part being empty throws.
 */
package com.quaviro.sso

fun String.combineUrl(subPath:String):String {
    var path1 = this.replace("\\","/")
    var path2 = subPath.replace("\\","/")

    if (path1.last() == '/') {
        path1 = path1.substring(0, path1.length - 1);
    }

    if (path2[0] == '/') {
        path2 = path2.substring(1, path2.length);
    }

    return "${path1}/${path2}";
}
