package com.ixtafen.service.update

import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.lib.core.tools.SharedPreferencesHelper

internal object SharedInitializer : () -> SharedPreferencesHelper {
    override fun invoke() = SharedPreferencesHelper(IxtafenCore.getContext(), "ixtafen_update")
}
