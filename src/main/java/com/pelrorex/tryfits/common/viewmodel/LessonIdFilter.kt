/*
 * Lets only non-empty lesson ids pass through a reactive chain.
 */
package com.pelrorex.tryfits.common.viewmodel

import android.text.TextUtils

import io.reactivex.functions.Predicate

object LessonIdFilter:Predicate<String> {
    override fun test(t: String): Boolean {
        return !TextUtils.isEmpty(t)
    }

}
