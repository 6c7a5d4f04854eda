/*
 * Keeps a copy-on-write registry of MessageFactory instances, with duplicates rejected by equals.
 */
package com.ixtafen.lib.message

import java.util.concurrent.CopyOnWriteArrayList

/** 进程内消息总线：消息在发送线程上交给其命名空间下注册的所有MessageFactory */
object IxtafenMessage {
    private val factories = CopyOnWriteArrayList<MessageFactory>()

    @JvmStatic
    fun registerMessage(factory: MessageFactory) {
        factories.addIfAbsent(factory)
    }

    @JvmStatic
    fun unregisterMessage(factory: MessageFactory) {
        factories.remove(factory)
    }

    @JvmStatic
    fun sendMessage(message: Message) {
        // filter walks a snapshot, so registering or removing during a send leaves that send's
        // receivers unchanged; an exception from onReceive stops the remaining factories.
        factories.filter { it.onGetNameSpace() == message.nameSpace }.forEach { it.onReceive(message) }
    }
}
