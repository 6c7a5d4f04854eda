/*
 * Shows the start_popup configuration as an AlertDialog hosted in a DialogFragment. The dialog is
 * built from a ConfigInfo passed in the arguments under "config". From onCreate to onDestroy, a
 * static flag reports that an instance exists, and a listener on the IxtafenUpdate namespace stays
 * registered. That listener lets a "destroy" message close the popup from any thread.
 */
package com.ixtafen.service.update

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ixtafen.lib.message.IxtafenMessage
import com.ixtafen.lib.message.Message
import com.ixtafen.lib.message.MessageFactory
import com.ixtafen.service.update.info.ConfigInfo

/** start_popup弹窗（DialogFragment）；收到"IxtafenUpdate"/"destroy"消息时关闭 */
class UpdateActivity : DialogFragment() {
    private val destroyFactory = object : MessageFactory() {
        override fun onGetNameSpace() = "IxtafenUpdate"

        override fun onReceive(message: Message) {
            // The dismiss is posted to the UI thread because messages may arrive on another
            // thread. The state-loss variant still works after the activity has saved its state.
            // With no activity attached, nothing happens.
            if (message.name == "destroy") activity?.runOnUiThread { dismissAllowingStateLoss() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showing = true
        IxtafenMessage.registerMessage(destroyFactory)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val config = requireArguments().getSerializable("config") as ConfigInfo
        // A popup that is not hidable cannot be dismissed by back or an outside tap, and it gets
        // only the redirect button.
        isCancelable = config.hidable
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(config.title)
            .setMessage(config.content)
            .setPositiveButton(config.redirectButton, null)
        if (config.hidable) {
            builder.setNegativeButton(config.closeButton, null)
            // 拒绝后不再显示该弹窗
            builder.setNeutralButton(config.removeButton) { _, _ -> IxtafenUpdate.shared["esu_days_last_${config.id}"] = -1 }
        }
        val dialog = builder.create()
        // The positive listener is replaced once the dialog is shown, which bypasses AlertDialog's
        // automatic dismiss. Opening the URL therefore closes only a hidable popup, and a
        // mandatory one stays up.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.url)))
                if (config.hidable) dismiss()
            }
        }
        return dialog
    }

    override fun onDestroy() {
        IxtafenMessage.unregisterMessage(destroyFactory)
        showing = false
        super.onDestroy()
    }

    companion object {
        /**
         * One flag is shared by every instance. It is set in onCreate and cleared in onDestroy,
         * and isShowing reads it.
         */
        private var showing = false

        @JvmStatic
        fun isShowing() = showing
    }
}
