/*
 * Declares an empty ViewModel with no state or behaviour of its own.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.ViewModel

class PostCommentViewModel : ViewModel()
