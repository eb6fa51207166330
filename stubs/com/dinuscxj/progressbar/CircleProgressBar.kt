// Stand-in for the CircleProgressBar library (not served here): a horizontal ProgressBar.
package com.dinuscxj.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class CircleProgressBar(context: Context, attrs: AttributeSet?) :
        ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal)
