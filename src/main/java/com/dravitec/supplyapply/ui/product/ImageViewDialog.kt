/*
 * Shows one product image large in a dialog that closes when the image is tapped. The URL travels
 * in the arguments bundle under POPUP, set by the secondary constructor. When the system rebuilds
 * the dialog it uses the no-argument constructor, and the bundle still carries the URL.
 */
package com.dravitec.supplyapply.ui.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.stuff.GlideApp
import kotlinx.android.synthetic.main.image_view_dialog.view.*

/** Shows one product image (its popup URL) large. */
class ImageViewDialog() : DialogFragment() {

    // Putting the URL in arguments rather than in a field is what keeps it across that rebuild.
    constructor(popupUrl: String) : this() {
        arguments = bundleOf(POPUP to popupUrl)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.image_view_dialog, container, false)
        // Glide is bound to this dialog, so the load follows the dialog's lifecycle; the
        // placeholder shows until the image arrives.
        GlideApp.with(this)
            .load(arguments?.getString(POPUP))
            .placeholder(R.drawable.ic_sp_placeholder)
            .into(root.dialog_image)
        // Any tap on the image closes the dialog.
        root.dialog_image.setOnClickListener { dismiss() }
        return root
    }

    companion object {
        const val POPUP = "popup"
    }
}
