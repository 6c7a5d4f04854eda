/*
 * getObj returns null both for a missing key and for a key stored with null, so the two cannot be
 * told apart.
 */
package com.ixtafen.lib.message

/** 发往命名空间[nameSpace]的消息[name]，按key携带对象 */
class Message(val nameSpace: String, val name: String) {
    private val objs = HashMap<String, Any?>()

    fun putObj(key: String, obj: Any?) = apply { objs[key] = obj }

    fun getObj(key: String): Any? = objs[key]
}
