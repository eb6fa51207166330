// Stand-in for the MaterialSearchView library (not served here): a plain view, of which only the
// visibility is used.
package com.miguelcatalan.materialsearchview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MaterialSearchView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
