/*
 * Shows the settings rows, each with an icon resource and a title. submitList replaces the whole
 * list and redraws it. Every bind attaches a new SettingItemClickListener for that row's
 * SettingModel, so a recycled row never keeps the previous row's click target.
 */
package com.dravitec.supplyapply.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.SettingModel
import kotlinx.android.synthetic.main.setting_item.view.*

/**
 * The settings rows: icon and title; a tap goes where SettingItemClickListener sends that row's id.
 */
class SettingAdapter : RecyclerView.Adapter<SettingAdapter.Viewholder>() {

    // Starts empty, so the list shows no rows until submitList is called.
    private var data: List<SettingModel> = listOf()

    fun submitList(settingList: List<SettingModel>) {
        // The list is kept by reference; changes made to it later show only after another notify.
        data = settingList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.setting_item, parent, false)
        return Viewholder(v)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val item = data[position]
        holder.itemView.setting_item_icon.setImageResource(item.icon)
        holder.itemView.setting_item_title.text = item.title
        // Set on each bind rather than once per holder, because holders are reused for different
        // rows.
        holder.itemView.setOnClickListener(SettingItemClickListener(item))
    }

    class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
