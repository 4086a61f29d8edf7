/*
 * Resets the owner row with ID_OWNER 1 and returns the updated row count.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.update

internal class InsertTenantResetPassword(private val activity: TenantInFormActivity) : (SQLiteDatabase) -> Int {
    override fun invoke(database: SQLiteDatabase): Int {

        // A new key/value pair is generated on each call, so each reset replaces the previous
        // super password.
        val generated = MyUtil.randomSU()

        // The password is set to the app_name string resource.
        return database.update("TABLE_OWNER", "PASSWORD" to activity.getString(R.string.app_name),
            "KEY_SUPER_PASSWORD" to generated.key, "VALUE_SUPER_PASSWORD" to generated.value
        ).whereArgs("ID_OWNER = {id}", "id" to "1").exec()
    }
}
