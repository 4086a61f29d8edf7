/*
 * Shows a title-less about screen sized to full width and content height, where tapping the image
 * passes a fixed number and greeting to MyUtil.sendWhatsApp.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R

import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.startapp.sdk.adsbase.StartAppSDK

import kotlinx.android.synthetic.main.activity_tentang.*

class TentangActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tentang)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        imageView2.setOnClickListener { v -> MyUtil.sendWhatsApp(applicationContext,"080000000000","Hai Costumer Service Juragan Kost, saya ingin bertanya tentang aplikasi.")}
    }
}
