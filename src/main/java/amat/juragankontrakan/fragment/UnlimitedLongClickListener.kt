/*
 * Long-press handler that asks for a code and, when it matches the owner value minus today's day
 * of month, stores a fresh pair from MyUtil.randomSU(). It sets BATAS to -1 rather than adding to
 * it. The owner data, the pair and the day are captured when the press starts and reused by both
 * buttons.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.database
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.db.update
import java.util.Calendar

internal class UnlimitedLongClickListener(private val fragment: OtherFragment) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val pemilik = fragment.dataOwner()
        val sup = MyUtil.randomSU()
        val builder = AlertDialog.Builder(fragment.context)
        val layout = fragment.layoutInflater.inflate(R.layout.alert_limit, null)
        // On the 15th with owner value "120" the expected entry is "105". Input is compared as
        // exact text, so "0105" fails.
        val tgl = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        builder.setTitle("Pemakaian Unlimited")
        val jmlhEditText: EditText = layout.findViewById(R.id.editText)
        val txt: TextView = layout.findViewById(R.id.txt)
        txt.text = "Kode Aktivasi Unlimited ${pemilik.key}"
        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The expected code is the owner's value minus the current day of month
                val testCode = (pemilik.value.toInt() - tgl).toString()
                val testCode2 = jmlhEditText.text.toString()
                if (testCode == testCode2) {
                    // Only the row with ID_OWNER 1 is updated, and the database step is skipped if
                    // the fragment has no context.
                    fragment.context?.database?.use {
                        update(
                            "TABLE_OWNER", "KEY_SUPER_PASSWORD" to sup.key,
                            "VALUE_SUPER_PASSWORD" to sup.value,
                            "BATAS" to -1
                        )
                            .whereArgs("ID_OWNER = {id}", "id" to "1")
                            .exec()
                    }
                    Toast.makeText(fragment.context, "Silahkan Lanjutkan Transaksi", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(fragment.context, fragment.getString(R.string.wronglimit), Toast.LENGTH_SHORT).show()
                }
            }
        })
        builder.setNeutralButton("Hubungi CS", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                fragment.context?.let {
                    val code = "Kode Aktivasi Unlimited=${pemilik.key}" +
                            "\nSaya Telah Berkontribusi dalam pengembangan Aplikasi ke BSM/BSI 0000000000..." +
                            "\natau ke Ovo/Gopay/Dana +6281200000000"
                    MyUtil.sendWhatsApp(it, "+6281200000000", code)
                }
            }
        })
        builder.setView(layout)
        builder.show()
        // Returning true consumes the long press, so no click event follows it.
        return true
    }
}
