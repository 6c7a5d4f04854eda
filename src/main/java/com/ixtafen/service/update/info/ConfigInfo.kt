/*
 * Serializable holder of the popup's id, texts, target URL, hidable flag and policy list, so it
 * can travel inside a fragment's argument Bundle.
 */
package com.ixtafen.service.update.info

import java.io.Serializable

/** start_popup弹窗配置 */
class ConfigInfo : Serializable {
    var id = ""
    var title = ""
    var content = ""
    var removeButton = ""
    var closeButton = ""
    var redirectButton = ""
    var url = ""
    var hidable = false
    val policies: MutableList<Int> = mutableListOf()
}
