/*
 * Background-colour span that also carries a UserHandle; its colour is read from the application
 * instance, which must exist when the span is built.
 */
package com.renvanix.ui.global

import android.text.style.BackgroundColorSpan
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.model.UserHandle

class UserComposeSpan(val user: UserHandle):
    BackgroundColorSpan(ContextCompat.getColor(OnsideSports.instance, R.color.compose_span_bkgd))
