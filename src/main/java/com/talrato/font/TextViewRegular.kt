package com.talrato.font

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

// A TextView in the app's font, RobotoSlab-Regular.ttf from assets.
class TextViewRegular @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(context.assets, "RobotoSlab-Regular.ttf")
    }
}
