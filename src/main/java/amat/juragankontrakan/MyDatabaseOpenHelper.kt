package amat.juragankontrakan

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper

/**
 * The one helper on juragankost.db that every database.use shares; a new database holds empty
 * tables, and an empty TABLE_OWNER sends the user to sign-up.
 */
class MyDatabaseOpenHelper private constructor(private val ctx: Context) : ManagedSQLiteOpenHelper(ctx, "juragankost.db", null, 1) {
    companion object {
        private var instance: MyDatabaseOpenHelper? = null

        /** One helper per application; a new application (as each Robolectric test has) gets its own. */
        @Synchronized
        fun getInstance(ctx: Context): MyDatabaseOpenHelper {
            // The first call finds instance null, which never equals the application context, so a
            // helper is created; a later call with another application replaces it.
            if (instance?.ctx != ctx.applicationContext) {
                instance = MyDatabaseOpenHelper(ctx.applicationContext)
            }
            // Non-null here, because the branch above assigns it whenever it does not already hold
            // this application's helper.
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_OWNER (ID_OWNER INTEGER PRIMARY KEY AUTOINCREMENT, NAME_OWNER TEXT, EMAIL_OWNER TEXT, HP_OWNER TEXT, PASSWORD TEXT, KEY_SUPER_PASSWORD TEXT, VALUE_SUPER_PASSWORD TEXT, BATAS INTEGER, NAMA_BANK TEXT, NO_REKENING TEXT, NAMA_REKENING TEXT, NOTE TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_TYPE_ROOM (ID_TYPE INTEGER PRIMARY KEY AUTOINCREMENT, NAME_TYPE TEXT, FACILITIES TEXT, PRICE_DAY INTEGER, PRICE_WEEK INTEGER, PRICE_MONTH INTEGER, PRICE_3MONTH INTEGER, PRICE_6MONTH INTEGER, PRICE_YEAR INTEGER)")
        // A new room is inserted without a tenant; the lists join it on tenant row 0 ("Kosong").
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ROOM (ID_ROOM INTEGER PRIMARY KEY AUTOINCREMENT, NAME_ROOM TEXT, STATUS TEXT, ID_TYPE INTEGER, ID_TENANT INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_TENANT (ID_TENANT INTEGER PRIMARY KEY AUTOINCREMENT, NAME_TENANT TEXT, NO_KTP TEXT, ADDRESS_KTP TEXT, NO_HP TEXT, STATUS TEXT, ADDITIONAL_COST INTEGER, DATE_OF_ENTRY TEXT, DATE_OF_OUT TEXT, ID_ROOM INTEGER)")
        // The payment note is read into a non-null String, so a row written without one holds ''.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_TRANSACTION (ID_TRANSACTION INTEGER PRIMARY KEY AUTOINCREMENT, DATE_TRANSACTION TEXT, DESC_TRANSACTION TEXT, TIPE TEXT, NOMINAL INTEGER, ENDBALANCE INTEGER, TIPE_PEMBAYARAN INTEGER, NOTE_PEMBAYARAN TEXT DEFAULT '', ID_ROOM INTEGER)")
        // The older ledger that TransactionFragment's load button copies from.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_FINANCE (ID_TRANSACTION INTEGER PRIMARY KEY AUTOINCREMENT, DATE_TRANSACTION TEXT, NOMINAL INTEGER, ENDBALANCE INTEGER, DESC_TRANSACTION TEXT, TIPE TEXT)")
    }

    /**
     * Every table is created with IF NOT EXISTS, so tables that already exist keep their rows and
     * columns, and only missing tables are added.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }
}
