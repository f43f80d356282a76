package com.dravitec.supplyapply.stuff

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Makes Glide's annotation processor write GlideApp. */
@GlideModule
class SupplyApplyGlideModule : AppGlideModule()
