// Stand-in for what the Kotlin Android Extensions plugin generates for layout activity_login: a
// property for each view that LoginActivity reads, looked up by its id.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.support.v7.widget.AppCompatRadioButton
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.talrato.R
import com.talrato.font.TextViewRegular

val Activity.tv_forgot: TextViewRegular get() = findViewById(R.id.tv_forgot)
val Activity.textviewterms: TextView get() = findViewById(R.id.textviewterms)
val Activity.rg_login: RadioGroup get() = findViewById(R.id.rg_login)
val Activity.edtTxtUserName: EditText get() = findViewById(R.id.edtTxtUserName)
val Activity.edtTxtPassword: EditText get() = findViewById(R.id.edtTxtPassword)
val Activity.cb: CheckBox get() = findViewById(R.id.cb)
val Activity.btn_login: Button get() = findViewById(R.id.btn_login)
val Activity.radiospouse: AppCompatRadioButton get() = findViewById(R.id.radiospouse)
val Activity.radioeomember: AppCompatRadioButton get() = findViewById(R.id.radioeomember)
