/*
 * Shows payment options as rows with an icon, a name and a radio button, and keeps track of one
 * chosen tag. Tapping a row with a different tag makes that tag the chosen one, tells the listener
 * and rebinds every row. A row shows as checked when its tag matches the chosen tag.
 */
package com.ixtafen.lib.pay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.lib.pay.R
import com.ixtafen.pay.core.adapter.BasePayAdapter

class PayWayUIAdapter(private val infoList: List<BasePayAdapter>) : RecyclerView.Adapter<PayWayUIAdapter.Holder>() {

    private var mListener: OnPayWayUiAdapterListener? = null
    /**
     * Starts as the first entry's tag, so that row shows as checked before any tap.
     */
    private var chooseTag = infoList.firstOrNull()?.tag ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ixtafen_pay_way_ui_item_layout, parent, false)
        return Holder(view)
    }



    override fun getItemCount(): Int {
        return infoList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = infoList[position]
        holder.ivIcon.setImageResource(info.icon)
        holder.tvName.setText(info.name)
        // The button can't toggle itself, so its checked state comes only from chooseTag.
        holder.radioButton.isEnabled = false
        holder.radioButton.isClickable = false
        holder.radioButton.isChecked = info.tag == chooseTag
        holder.itemView.setOnClickListener {
            // Tapping the row that is already chosen does nothing, so the listener is not called
            // again for the same tag.
            if (chooseTag != info.tag) {
                chooseTag = info.tag
                mListener?.onChoose(info)
                // All rows are rebound so that the row that was checked before is redrawn
                // unchecked.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Choices made before a listener is set are not reported.
     */
    fun setListener(listener: OnPayWayUiAdapterListener) {
        this.mListener = listener
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up on first access and then reused.
         */
        val ivIcon: ImageView by lazy { itemView.findViewById(R.id.ivIcon) }
        val tvName: TextView by lazy { itemView.findViewById(R.id.tvName) }
        val radioButton: RadioButton by lazy { itemView.findViewById(R.id.radioButton) }
    }

    fun interface OnPayWayUiAdapterListener {
        fun onChoose(info: BasePayAdapter)
    }
}
