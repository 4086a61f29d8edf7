/*
 * Wipes all transactions after a password check. When the typed text equals the owner's stored
 * password, it counts TABLE_TRANSACTION rows and derives a new BATAS value from that count. It
 * then writes BATAS to owner row 1 and deletes every transaction. A wrong password only shows an
 * error toast.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.getDatabase
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.db.update
import org.jetbrains.anko.db.delete

internal class DeleteTransactionClickListener(private val fragment: OtherFragment, private val pemilik: Owner, private val confirmPassword: EditText) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (pemilik.password == confirmPassword.text.toString()) {
            // This default applies when the owner's limit is not -1 and fewer than 25 transactions
            // exist. For example, a limit of 100 with 40 rows gives 60, and with 10 rows it gives
            // 30.
            var limit = 30
            var jumlahData = 0
            fragment.context?.getDatabase()?.use {
                val data = fragment.context?.getDatabase()?.writableDatabase?.rawQuery("SELECT COUNT(*)  FROM TABLE_TRANSACTION", null)
                data?.moveToFirst()
                jumlahData = data!!.getInt(0)
                data.close()
            }

            // A limit of -1 is kept as is; otherwise the new limit depends on the current transaction count
            if (pemilik.limit == -1)
                limit = -1

            else if (jumlahData >= 25)
                limit = (pemilik.limit - jumlahData)

            fragment.context?.getDatabase()?.use {
                // The update and the delete share one database transaction, so an exception in
                // either rolls back both.
                transaction {
                    update("TABLE_OWNER",
                        "BATAS" to limit)
                        .whereArgs("ID_OWNER = {id}", "id" to "1")
                        .exec()
                    delete("TABLE_TRANSACTION")
                    Toast.makeText(fragment.context, "Sukses Delete Data", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Toast.makeText(fragment.context, "Password Salah Hubungi Admin Juragan Kost", Toast.LENGTH_SHORT).show()
        }
    }
}
