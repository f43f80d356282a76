/*
 * Counts down a deal inside its list row, writing the time left as HH:mm:ss into dod_countdown on
 * each tick of the CountDownTimer base class. Construction shows a first value taken from endDate;
 * onTick and onFinish then overwrite it, ending at 00:00:00.
 */
package com.dravitec.supplyapply.ui.deals

import android.os.CountDownTimer
import kotlinx.android.synthetic.main.dod_products_item.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shows the time left on a deal as HH:mm:ss in the row's dod_countdown, once a tick.
 */
class ProductCountDownTimer(
    private val holder: DODProductAdaptor.CatProductModelViewholder,
    endDate: Date,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Formatting in UTC turns a millisecond count into a plain duration: Date(3_661_000) shows
     * 01:01:01. Past 24 hours the hours wrap round.
     */
    private val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    init {
        // endDate goes through the same UTC clock pattern, so only its time of day shows until the
        // first tick.
        holder.itemView.dod_countdown.text = sdf.format(endDate)
    }

    override fun onTick(millisUntilFinished: Long) {
        holder.itemView.dod_countdown.text = sdf.format(Date(millisUntilFinished))
    }

    override fun onFinish() {
        // Date(0) formats as 00:00:00.
        holder.itemView.dod_countdown.text = sdf.format(Date(0))
    }
}
