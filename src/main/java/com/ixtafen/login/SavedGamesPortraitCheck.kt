/*
 * Derives a portrait flag from box constraints each time it is invoked, writing it into shared
 * state that other code can read.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function3

internal class SavedGamesPortraitCheck(private val isPortraitState: MutableState<Boolean>) : Function3<BoxWithConstraintsScope, Composer?, Int, Unit> {
    /**
     * composer and changed are ignored. For example, 400 by 800 dp gives true, while equal sides
     * give false.
     */
    override fun invoke(
        boxWithConstraints: BoxWithConstraintsScope,
        composer: Composer?,
        changed: Int
    ) {
        // Portrait when the available width is smaller than the available height
        isPortraitState.value = boxWithConstraints.maxWidth < boxWithConstraints.maxHeight
    }
}
