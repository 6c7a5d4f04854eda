/*
 * onGetNameSpace is asked again on every send, so a changing result changes which messages arrive.
 */
package com.ixtafen.lib.message

/** 接收一个命名空间的消息 */
abstract class MessageFactory {
    abstract fun onGetNameSpace(): String

    abstract fun onReceive(message: Message)
}
