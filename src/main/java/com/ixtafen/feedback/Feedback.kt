/*
 * Shows a dialog with one text field. On submit, the trimmed text is appended to the entries
 * string set in the feedback preferences as appId|version|text, and a toast thanks the player.
 */
package com.ixtafen.feedback

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/** Feedback form: what the player writes is kept on the device with the app version and id. */
object Feedback {
    @JvmStatic fun show(activity: AppCompatActivity, version: String?, appId: String, appSecret: String) {
        val input = EditText(activity).apply { hint = "请描述您遇到的问题或建议" }
        AlertDialog.Builder(activity).setTitle("意见反馈").setView(input)
            .setPositiveButton("提交") { _, _ ->
                val text = input.text.toString().trim()
                // Blank input closes the dialog without saving anything or showing the toast.
                if (text.isEmpty()) return@setPositiveButton
                val prefs = activity.getSharedPreferences("feedback", Context.MODE_PRIVATE)
                // A new set is built from the stored one rather than changing it in place. Because
                // it is a set, a line identical to one already stored is not added twice.
                val all = prefs.getStringSet("entries", emptySet())!! + "$appId|$version|$text"
                prefs.edit().putStringSet("entries", all).apply()
                Toast.makeText(activity, "感谢您的反馈", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
