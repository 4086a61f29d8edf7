/*
 * Shared static helpers for the app's screens. They turn numbers into dot-grouped amounts and
 * back, keep EditText fields formatted, and convert and step dates between dd/M/yyyy and
 * dd-MMM-yyyy. They also copy database files to and from external storage, send SMS and WhatsApp
 * messages, and keep pending notification texts in the "NotificationData" preferences so sendNotif
 * can tell one notification from several. Most helpers are marked @JvmStatic so Java callers can
 * use them as static methods. The helpers share no state except those preferences and the seed
 * constant below.
 */
package amat.juragankontrakan

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.telephony.SmsManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.nio.channels.FileChannel
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

class MyUtil {
    companion object {

        /**
         * Used only as the seed of the Random built in sendNotif.
         */
        val NOTIFICATION_CHANNEL_ID2 = 1593.toLong()

        @JvmStatic	//supaya bisa digunakan dalam java
        fun BlobToBitmap(b: ByteArray?): Bitmap? {
            // Decodes the whole array as an image. A null array gives null instead of a decode
            // call.
            return if (b != null) BitmapFactory.decodeByteArray(b, 0, b.size) else null
        }

        @JvmStatic
        fun copyFile(from: String, to: String): Boolean {
            // Any exception, such as a bad path or an I/O error, makes the method return false
            // rather than throw.
            try {
                val sd = Environment.getExternalStorageDirectory()
                // Nothing is copied unless the external storage root is writable.
                if (sd.canWrite()) {

                    //membagi path folder dan file
                    val fLoc = from.lastIndexOf("/")
                    // Splits the source at its last '/', so "/a/b/c.db" gives folder "/a/b" and
                    // file "c.db". A path with no '/' makes lastIndexOf return -1, substring(0,
                    // -1) throws, and the method returns false.
                    val folderName = from.substring(0, fLoc)
                    val fileName = from.substring(fLoc + 1, from.length)

                    //file awal & akhir
                    val currentFile = File(folderName, fileName)
                    // The copy keeps the source file name and is placed inside the directory given
                    // by to.
                    val newFile = File(to, fileName)

                    if (currentFile.exists()) {

                        //perpindahan file
                        val src: FileChannel = FileInputStream(currentFile).channel
                        val dst: FileChannel = FileOutputStream(newFile).channel
                        // Copies the whole source from position 0 into the destination channel.
                        // FileOutputStream has already truncated any existing destination file.
                        dst.transferFrom(src, 0, src.size())
                        src.close()
                        dst.close()
                        return true
                    }
                }
                return false
            } catch (e: Exception) {
                return false
            }
        }

        @JvmStatic
        fun randomSU(): MutableMap.MutableEntry<String, String> {
            // A fresh map is built on every call, so nothing is kept between calls.
            val superUser = HashMap<String, String>()
            superUser["FGHA"] = "1001"
            superUser["GOHT"] = "6742"
            superUser["XCVA"] = "3523"
            superUser["DGRS"] = "8965"
            superUser["IT11"] = "3526"
            superUser["FRWA"] = "3767"
            superUser["WANT"] = "1478"
            superUser["KHMH"] = "2018"
            superUser["FGHB"] = "2001"
            superUser["GOHB"] = "2742"
            superUser["XCVB"] = "2523"
            superUser["DGRB"] = "2965"
            superUser["IT1B"] = "2526"
            superUser["FRWB"] = "2767"
            superUser["WANB"] = "2478"
            superUser["KHMB"] = "2018"
            superUser["FGHC"] = "3001"
            superUser["GOHC"] = "3742"
            superUser["XCVC"] = "3523"
            superUser["DGRC"] = "3965"
            superUser["IT1C"] = "3526"
            superUser["FRWC"] = "3767"
            superUser["WANC"] = "3478"
            superUser["KHMC"] = "3018"
            superUser["FGHD"] = "4001"
            superUser["GOHD"] = "4742"
            superUser["XCVD"] = "4523"
            superUser["DGRD"] = "4965"
            superUser["IT1D"] = "4526"
            superUser["FRWD"] = "4767"
            superUser["WAND"] = "4478"
            superUser["KHMD"] = "4018"

            val rand = Random()
            // Picks an index uniformly in 0 until size and takes that entry in the HashMap's
            // iteration order, which need not match insertion order.
            val pic = superUser.entries.elementAt(rand.nextInt(superUser.size))
            return pic
        }

        //menambahkan cuerency format dari int
        @JvmStatic
        fun currencyFormatter(num: Int, suffix: String): String {
            try {
                val amount = num.toString().toDouble()
                // The pattern has no fraction digits, so any decimals are rounded to a whole
                // number. Only the grouping separator is kept.
                val df = DecimalFormat("###,###,###,###,###")
                // Grouping commas become dots. For example, with a comma grouping locale, 1234567
                // and suffix " Rp" give "1.234.567 Rp".
                return df.format(amount).replace(',', '.') + suffix
            } catch (e: Exception) {
                return "0"
            }
        }

        //menambahkan cuerency format dari string
        @JvmStatic
        fun currencyFormatterString(num: String): String {
            // "0", an empty string and the text "null" all give an empty result, so a zero amount
            // shows as a blank field. Text that does not parse as a number gives "0".
            if (num != "0" && num != "" && num != "null") {
                try {
                    val amount = num.toDouble()
                    val df = DecimalFormat("###,###,###,###,###")
                    return df.format(amount).replace(',', '.')
                } catch (e: Exception) {
                    return "0"
                }
            } else {
                return ""
            }
        }

        //menambahkan cuerency format dari string
        @JvmStatic
        fun currencyFormatterStringTotal(num: String): String {
            // Same formatting as currencyFormatterString, except that "0", empty and "null" give
            // "0", for totals that must always show a number.
            if (num != "0" && num != "" && num != "null") {
                try {
                    val amount = num.toDouble()
                    val df = DecimalFormat("###,###,###,###,###")
                    return df.format(amount).replace(',', '.')
                } catch (e: Exception) {
                    return "0"
                }
            } else {
                return "0"
            }
        }

        //menambahkan cuerency format dari string
        @JvmStatic
        fun currencyFormatterStringBack(num: String): String {
            try {
                val amount = num.toDouble()
                val df = DecimalFormat("###,###,###,###,###")
                return df.format(amount).replace(',', '.')
            } catch (e: Exception) {
                return "0"
            }
        }

        @JvmStatic
        fun editTextCurrency(editText: EditText) {
            var getString = "null"
            // The formatting happens only on focus changes, not while the user types. A blank
            // field is left unchanged in both directions.
            editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                getString = editText.getText().toString().replace(".", "")
                if (getString.isNotBlank()) {
                    // On gaining focus the dots are removed so the user edits plain digits, and a
                    // lone "0" is cleared so typing starts from empty.
                    if (hasFocus) {
                        if (getString == "0")
                            editText.setText("")
                        else
                            editText.setText(getString)
                    } else {
                        // On losing focus the field's text is reformatted with dot grouping.
                        editText.setText(currencyFormatterString(editText.getText().toString()))
                    }
                }
            }
        }

        @JvmStatic
        fun editTextCurrency2(editText: EditText): Long {
            var currentString = 0L
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs after every edit. An emptied field is left alone, so the user can
                    // delete everything.
                    if (s.toString().length > 0) {
                        val tw = this
                        // The watcher is detached before setText and reattached afterwards.
                        // Without this, setText would call afterTextChanged again and recurse.
                        editText.removeTextChangedListener(tw)
                        // Removes existing dots before regrouping, so typing "12345" shows
                        // "12.345", and a further "6" makes "12.3456" become "123.456".
                        val nohp = s.toString().trim().replace(".", "")
                        editText.setText(currencyFormatterString(nohp))
                        // Moves the cursor to the end, because setText would otherwise reset it.
                        editText.setSelection(editText.text.length)
                        editText.addTextChangedListener(tw)
                        // toLong throws if the digits do not fit in a Long or the text is not
                        // numeric after the dots are removed.
                        currentString = nohp.toLong()
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
            return currentString
        }

        //membuat folder
        @JvmStatic
        fun makeDir() {

            //path dari asset folder
            val path = Environment.getExternalStorageDirectory().absolutePath + "/"
            // Creates the "Folder Name" directory under the external storage root. mkdir creates
            // only that last level and does nothing if it already exists.
            val folder = File(path + "Folder Name" + File.separator)

            //membuat folder jika folder tidak ada
            if (!folder.exists()) folder.mkdir()
        }

        //confermation dialog
        @JvmStatic
        fun alert_Dialog(context: Context, name: String, onAnswer: (Boolean) -> Unit): Boolean {
            var confirm = false
            // The message is the messagedelete string followed by the item name. Callers get the
            // user's choice through onAnswer when a button is pressed.
            val builder = AlertDialog.Builder(context)
            builder.setMessage(context.getString(R.string.messagedelete) + " " + name)
            builder.setPositiveButton(context.getString(R.string.yes)) { _: DialogInterface, _: Int ->
                //set konfirm = true, jika klik "Yes"
                confirm = true
                onAnswer(confirm)
            }
            builder.setNegativeButton(context.getString(R.string.no)) { _: DialogInterface, _: Int ->
                //set konfirm = false, jika klik "No"
                confirm = false
                onAnswer(confirm)
            }
            val dialog = builder.create()
            dialog.show()
            return confirm
        }

        //card view untuk mengatur tampilan view jika di clik
        @JvmStatic
        fun showHide(view: View) {
            // Switches between VISIBLE and GONE. A view that is INVISIBLE counts as not visible
            // and becomes VISIBLE.
            view.visibility = if (view.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        @JvmStatic
        fun dateFormat(tgl: String): String {
            // Turns "day/month number/year" input into "day-abbreviated month-year". The month
            // abbreviation follows the device's default locale, and text that does not match makes
            // parse throw.
            val srcDf = SimpleDateFormat("dd/M/yyyy")
            val date = srcDf.parse(tgl)
            val destDf = SimpleDateFormat("dd-MMM-yyyy")
            return destDf.format(date)
        }

        @JvmStatic
        fun stringFormatToDatePlus(tgl: String, tipe: String, con: Context): String {
            val sdf = SimpleDateFormat("dd-MMM-yyyy")
            val c = Calendar.getInstance()
            // The input must already be in dd-MMM-yyyy, the format that dateFormat produces.
            c.time = sdf.parse(tgl)
            // Moves the date forward by the period named in tipe. A tipe not listed leaves the
            // date unchanged. Calendar clamps month steps, so day 31 plus one month lands on the
            // last day of a shorter month.
            when (tipe) {
                "Tahun" -> c.add(Calendar.YEAR, 1)
                "6 Bulan" -> c.add(Calendar.MONTH, 6)
                "3 Bulan" -> c.add(Calendar.MONTH, 3)
                "Bulan" -> c.add(Calendar.MONTH, 1)
                "Minggu" -> c.add(Calendar.DAY_OF_MONTH, 7)
                "Hari" -> c.add(Calendar.DAY_OF_MONTH, 1)
            }
            val sdfOut = SimpleDateFormat("dd-MMM-yyyy")
            return sdfOut.format(c.time)
        }

        fun bayarSplit(text: String): Array<String> {
            // Splits on "/" and drops trailing empty pieces, so "a/b/" gives ["a", "b"] but "a//b"
            // keeps an empty middle piece.
            return text.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        fun dateSplit(tgl: String): Array<String> {
            val srcDf = SimpleDateFormat("dd-MMM-yyyy")
            val date = srcDf.parse(tgl)
            val destDf = SimpleDateFormat("dd/M/yyyy")
            // Returns [day, month, year]. The month is a number without a leading zero, because of
            // the single M, and the day keeps two digits.
            return destDf.format(date).split("/".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        }

        //clean nominal
        fun clean(Edit: EditText): String {
            // Removes the grouping dots from the field so the amount can be parsed as a number.
            return Edit.text.toString().replace(".", "")
        }

        fun sendSMS(context: Context, phone: String, message: String) {
            var phone = phone
            // Without the SEND_SMS permission only a toast is shown and nothing is sent. The
            // permission is not requested here.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.SEND_SMS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Toast.makeText(context, "SMS batal karena Permission", Toast.LENGTH_LONG).show()
            } else {

                // A local number starting with 0 is rewritten to the +62 international form. An
                // empty phone string throws at phone[0].
                if (phone[0] == '0') {
                    val withoutLeadingZero = phone.substring(1)
                    phone = "+62$withoutLeadingZero"
                }

                val sms = SmsManager.getDefault()
                // divideMessage splits long text into SMS-sized parts, which are sent as one
                // multipart message with no sent or delivery callbacks.
                sms.sendMultipartTextMessage(phone, null, sms.divideMessage(message), null, null)
            }
        }

        fun sendWhatsApp(c: Context, phone: String, message: String) {
            var phoneNumberWithCountryCode = phone
            // wa.me links take the country code without '+', so a leading 0 becomes "62" here,
            // unlike the "+62" used for SMS.
            if (phone[0] == '0') {
                val withoutLeadingZero = phone.substring(1)
                phoneNumberWithCountryCode = "62$withoutLeadingZero"
            }
            val packageManager: PackageManager = c.getPackageManager()
            val i = Intent(Intent.ACTION_VIEW)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            try {
                // The message is URL-encoded as UTF-8 so spaces and symbols survive in the query
                // string.
                val url = "https://wa.me/" + phoneNumberWithCountryCode + "?text=" + URLEncoder.encode(
                    message,
                    "UTF-8"
                )
                i.`package` = "com.whatsapp"
                i.data = Uri.parse(url)
                // The intent is limited to the com.whatsapp package and started only if an
                // activity resolves. Otherwise nothing happens and no toast is shown.
                if (i.resolveActivity(packageManager) != null) {
                    c.startActivity(i)
                }
            } catch (e: java.lang.Exception) {
                Toast.makeText(c, "Error", Toast.LENGTH_SHORT).show()
            }
        }

        fun sendWhatsApp2(c: Context, phone: String, message: String) {

            var phoneNumberWithCountryCode = phone
            if (phone[0] == '0') {
                val withoutLeadingZero = phone.substring(1)
                phoneNumberWithCountryCode = "62$withoutLeadingZero"
            }

            try {
                val send = Intent(Intent.ACTION_VIEW)
                send.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The action set at construction is replaced, so this is a plain-text ACTION_SEND
                // to com.whatsapp. The jid extra carries the number in the form
                // "<number>@s.whatsapp.net".
                send.action = Intent.ACTION_SEND;
                send.putExtra(Intent.EXTRA_TEXT, message)
                send.putExtra("jid", "$phoneNumberWithCountryCode@s.whatsapp.net")
                send.setType("text/plain");
                send.setPackage("com.whatsapp")
                // There is no resolve check here, so a missing app raises an exception that the
                // catch turns into an "Error" toast.
                c.startActivity(send)
            } catch (e: java.lang.Exception) {
                Toast.makeText(c, "Error", Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun sendNotif(context: Context, messageTittle: String, messageBody: String) {

            //simpan
            val editor =
                context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE).edit()
            // The preference key is this Random object's toString, so each call normally adds a
            // new entry rather than overwriting an earlier one.
            val id = Random(NOTIFICATION_CHANNEL_ID2)
            editor.putString(id.toString(), "$messageTittle : $messageBody") // Saving string
            editor.apply() // save the changes

            //ambil
            val preferences = context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE)

            // Every entry stored since the last clearNotif is counted, including the one just
            // saved.
            val count = preferences.all
            val mNotificationHelper = NotificationHelper(context)
            // With more than one stored entry, createNotification2 gets a "<count> New
            // Notification" line. Otherwise a single plain notification is created.
            if (count.size > 1) {
                mNotificationHelper.createNotification2(
                    messageTittle,
                    "${count.size} New Notification",
                    messageBody
                )
            } else {
                mNotificationHelper.createNotification(messageTittle, messageBody)
            }
        }

        @JvmStatic
        fun ada() {
            android.util.Log.d("Kampret", "Start")
        }

        @JvmStatic
        fun clearNotif(context: Context) {
            //simpan
            val editor =
                context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE).edit()
            // Removes all stored notification texts, which resets the count that sendNotif uses.
            // commit writes synchronously, unlike the apply in sendNotif.
            editor.clear()
            editor.commit()
        }

        fun getCurrentTimeUsingDate(): String {
            val date = Date()
            // Produces a timestamp with underscores between the time fields, so the result can be
            // used in a file name. hh is the 12-hour clock.
            val strDateFormat = "d-MMM-yyyy_hh_mm_ss"
            val dateFormat = SimpleDateFormat(strDateFormat)
            return dateFormat.format(date)
        }

        @Throws(IOException::class)
        fun copyDatabase(c: Context, DATABASE_NAME: String) {
            // Always reads the database named juragankost.db, whatever name is passed in.
            var db = c.getDatabasePath("juragankost.db")
            val DB_PATH = db.path
            db = File(DB_PATH)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            android.util.Log.d("testing", " testing db path $DB_PATH")
            android.util.Log.d("testing", " testing db exist " + db.exists())
            if (db.exists()) {
                try {
                    val path =
                        File(Environment.getExternalStorageDirectory().toString() + "/Juragan Kost/")
                    if (!path.exists()) {
                        path.mkdir()
                        Toast.makeText(c, "created : $path", Toast.LENGTH_SHORT).show()
                    }
                    // The copy keeps the database file's name and goes into the "Juragan Kost"
                    // folder on external storage. mkdir creates only that last folder level.
                    outputStream = FileOutputStream(path.absolutePath + "/" + db.name)
                    inputStream = FileInputStream(DB_PATH)
                    val buffer = ByteArray(1024)
                    var len: Int

                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    while (inputStream.read(buffer).also { len = it } > 0) {
                        outputStream.write(buffer, 0, len)
                    }
                    outputStream.flush()
                    Toast.makeText(c, "done : $path", Toast.LENGTH_SHORT).show()
                    outputStream.close()
                    inputStream.close()
                } catch (e: Exception) {
                    // Streams are closed on failure and again in finally. The inner try blocks
                    // swallow any error from closing twice or closing an unopened stream.
                    try {
                        outputStream?.close()
                        inputStream?.close()
                    } catch (e: Exception) {
                    }

                } finally {
                    try {
                        outputStream?.close()
                        inputStream?.close()
                    } catch (e: Exception) {
                    }

                }
            }
        }


        @Throws(IOException::class)
        fun exportDB(c: Context, DBNameIn: String, folderOut: String, DBNameOut: String) {
            try {
                var db = c.getDatabasePath(DBNameIn)
                var dbPath: File
                val DB_PATH = db.path
                db = File(DB_PATH)
                // The output folder is built from the fixed /sdcard prefix. Only the last folder
                // level is created if it is missing.
                val sd = "/sdcard/$folderOut/"
                dbPath = File(sd)
                if (!dbPath.exists()) {
                    dbPath.mkdir()
                    Toast.makeText(c, "Membuat Folder $folderOut", Toast.LENGTH_SHORT).show()
                }
                //FILE DATABASE OUTPUT
                val dstDB = File(dbPath, DBNameOut)
                // createNewFile does nothing if the file already exists. Opening FileOutputStream
                // then truncates it, so an existing export is overwritten.
                dstDB.createNewFile()
                val src: FileChannel = FileInputStream(db).channel
                val dst: FileChannel = FileOutputStream(dstDB).channel
                try {
                    src.transferTo(0, src.size(), dst)
                    Toast.makeText(c, "Berhasil Cek Folder $folderOut", Toast.LENGTH_SHORT).show()
                } finally {
                    src.close()
                    dst.close()
                }
            } catch (e: Exception) {
                Toast.makeText(c, "Gagal ", Toast.LENGTH_SHORT).show()
            }
        }

        fun importDB(c: Context, path: String, DBName: String) {
            println("====$path")
            try {
                val dbFile = File(path)

                // Targets the directory where the app keeps DBName, so the imported file replaces
                // the app's own database file of that name.
                val db = c.getDatabasePath(DBName).parentFile

                //FILE DATABASE OUTPUT
                val dstDB = File(db, DBName)
                // createNewFile does nothing if the file exists. The output stream then truncates
                // it before the source is copied in.
                dstDB.createNewFile()
                val src: FileChannel = FileInputStream(dbFile).channel
                val dst: FileChannel = FileOutputStream(dstDB).channel
                try {
                    src.transferTo(0, src.size(), dst)
                    Toast.makeText(c, "Load DB Berhasil", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(c, "Gagal " + e, Toast.LENGTH_SHORT).show()
                } finally {
                    src.close()
                    dst.close()
                }
            } catch (e: Exception) {
                Toast.makeText(c, "Gagal " + e, Toast.LENGTH_SHORT).show()
                println("====$e")
            }
        }

        fun getMonthName(month: Int): String {
            val dfs = DateFormatSymbols()
            val months = dfs.shortMonths
            // month is zero-based, as in Calendar.MONTH, so 0 gives the short name of the first
            // month in the default locale. An index above 12 throws.
            return months[month]
        }
    }
}
