/*
 * Shows a list of rooms from the local SQLite database, narrowed by status filters shown as a
 * horizontal strip of chips whose labels carry live counts. Each showRoom method clears and
 * refills the shared listRoom from a query joining rooms, room types and tenants. Each jumlahKamar
 * method runs its own query and returns one count. onResume loads all non-archived rooms and
 * builds six filter entries; tapping a filter then reloads the rooms for that status and rewrites
 * all six entries in place. Tapping a room or the add button opens the room form or the room-type
 * form.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.R
import amat.juragankontrakan.activity.RoomFormActivity
import amat.juragankontrakan.activity.RoomTypeForm
import amat.juragankontrakan.adapter.FilterRoomAdapter
import amat.juragankontrakan.adapter.RoomAdapter
import amat.juragankontrakan.dataClass.FilterRoom
import amat.juragankontrakan.dataClass.Room
import amat.juragankontrakan.getDatabase
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class RoomFragment : Fragment() {

    private lateinit var RVRoom: RecyclerView
    private lateinit var adapter: RoomAdapter
    private lateinit var adapterFilterRoom: FilterRoomAdapter
    private lateinit var rvFilterRoom: RecyclerView
    /**
     * Rows currently on screen. Each showRoom method empties this list before adding rows, so
     * switching filters replaces the rows instead of appending to them.
     */
    private var listRoom: MutableList<Room> = ArrayList()
    /**
     * Filter chips in fixed order: positions 0 to 5 hold ids 1 to 6 (Semua, Terisi, Jatuh Tempo,
     * Kosong, Renovasi, Arsip). onResume creates the six entries, and the filter click handler
     * only overwrites them by index, so it needs onResume to have run first.
     */
    private var listFilterRoom: MutableList<FilterRoom> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        val root = inflater.inflate(R.layout.fragment_room, container, false)
        // The adapter holds the same listRoom instance that the showRoom functions clear and
        // refill. The list is never reassigned, so notifyDataSetChanged sees the changes.
        adapter = RoomAdapter(root.context, listRoom) {
            // Tapping a room opens the form in edit mode. The status travels as a plain extra,
            // while the tapped Room goes as a Parcelable into a nested bundle under the key
            // myBundle.
            val intent = Intent(root.context, RoomFormActivity::class.java)
            val mBundle = Bundle()
            intent.putExtra("status", "edit")
            mBundle.putParcelable("selected_room", it)
            intent.putExtra("myBundle", mBundle)
            startActivity(intent)
        }
        RVRoom = root.findViewById(R.id.listroom)
        RVRoom.layoutManager = LinearLayoutManager(root.context)
        // Declares that item changes don't alter the RecyclerView's own size, so it can skip
        // relaying out itself on notifyDataSetChanged.
        RVRoom.setHasFixedSize(true)
        RVRoom.adapter = adapter

        // filterRoom

        adapterFilterRoom =
            FilterRoomAdapter(root.context, listFilterRoom) {
                // Shows the add button again, because scrolling the room list may have hidden it.
                requireView().findViewById<FloatingActionButton>(R.id.fabAdd)
                    .show()
                // One branch per filter id. Each branch loads the matching rooms into listRoom,
                // then rebuilds all six labels with counts read fresh from the database and marks
                // only the tapped entry as selected. For example, tapping id 3 while two tenants
                // are due gives "Jatuh Tempo (2)" marked true and the other five marked false. An
                // id outside 1 to 6 matches no branch, so only the notify call below runs.
                when (it.id) {
                    4 -> {
                        showRoomKosong()
                        listFilterRoom[0] =
                            FilterRoom(1, "Semua (${jumlahKamarAll()})", false)
                        listFilterRoom[1] =
                            FilterRoom(2, "Terisi (${jumlahKamarTerisi()})", false)
                        listFilterRoom[2] =
                            FilterRoom(3, "Jatuh Tempo (${jumlahKamarJatuhTempo()})", false)
                        listFilterRoom[3] =
                            FilterRoom(4, "Kosong (${jumlahKamarKosong()})", true)
                        listFilterRoom[4] =
                            FilterRoom(5, "Renovasi (${jumlahKamarRenov()})", false)
                        listFilterRoom[5] =
                            FilterRoom(6, "Arsip (${jumlahKamarArsip()})", false)
                    }
                    1 -> {
                        showRoomAll()
                        listFilterRoom[0] =
                            FilterRoom(1, "Semua (${jumlahKamarAll()})", true)
                        listFilterRoom[1] =
                            FilterRoom(2, "Terisi (${jumlahKamarTerisi()})", false)
                        listFilterRoom[2] =
                            FilterRoom(3, "Jatuh Tempo (${jumlahKamarJatuhTempo()})", false)
                        listFilterRoom[3] =
                            FilterRoom(4, "Kosong (${jumlahKamarKosong()})", false)
                        listFilterRoom[4] =
                            FilterRoom(5, "Renovasi (${jumlahKamarRenov()})", false)
                        listFilterRoom[5] =
                            FilterRoom(6, "Arsip (${jumlahKamarArsip()})", false)
                    }
                    5 -> {
                        showRoomRenov()
                        listFilterRoom[0] =
                            FilterRoom(1, "Semua (${jumlahKamarAll()})", false)
                        listFilterRoom[1] =
                            FilterRoom(2, "Terisi (${jumlahKamarTerisi()})", false)
                        listFilterRoom[2] =
                            FilterRoom(3, "Jatuh Tempo (${jumlahKamarJatuhTempo()})", false)
                        listFilterRoom[3] =
                            FilterRoom(4, "Kosong (${jumlahKamarKosong()})", false)
                        listFilterRoom[4] =
                            FilterRoom(5, "Renovasi (${jumlahKamarRenov()})", true)
                        listFilterRoom[5] =
                            FilterRoom(6, "Arsip (${jumlahKamarArsip()})", false)
                    }
                    3 -> {
                        showRoomJatuhTempo()
                        listFilterRoom[0] =
                            FilterRoom(1, "Semua (${jumlahKamarAll()})", false)
                        listFilterRoom[1] =
                            FilterRoom(2, "Terisi (${jumlahKamarTerisi()})", false)
                        listFilterRoom[2] =
                            FilterRoom(3, "Jatuh Tempo (${jumlahKamarJatuhTempo()})", true)
                        listFilterRoom[3] =
                            FilterRoom(4, "Kosong (${jumlahKamarKosong()})", false)
                        listFilterRoom[4] =
                            FilterRoom(5, "Renovasi (${jumlahKamarRenov()})", false)
                        listFilterRoom[5] =
                            FilterRoom(6, "Arsip (${jumlahKamarArsip()})", false)

                    }
                    2 -> {
                        showRoomTerisi()
                        listFilterRoom[0] =
                            FilterRoom(1, "Semua (${jumlahKamarAll()})", false)
                        listFilterRoom[1] =
                            FilterRoom(2, "Terisi (${jumlahKamarTerisi()})", true)
                        listFilterRoom[2] =
                            FilterRoom(3, "Jatuh Tempo (${jumlahKamarJatuhTempo()})", false)
                        listFilterRoom[3] =
                            FilterRoom(4, "Kosong (${jumlahKamarKosong()})", false)
                        listFilterRoom[4] =
                            FilterRoom(5, "Renovasi (${jumlahKamarRenov()})", false)
                        listFilterRoom[5] =
                            FilterRoom(6, "Arsip (${jumlahKamarArsip()})", false)
                    }
                    6 -> {
                        showRoomArsip()
                        listFilterRoom[0] =
                            FilterRoom(1, "Semua (${jumlahKamarAll()})", false)
                        listFilterRoom[1] =
                            FilterRoom(2, "Terisi (${jumlahKamarTerisi()})", false)
                        listFilterRoom[2] =
                            FilterRoom(3, "Jatuh Tempo (${jumlahKamarJatuhTempo()})", false)
                        listFilterRoom[3] =
                            FilterRoom(4, "Kosong (${jumlahKamarKosong()})", false)
                        listFilterRoom[4] =
                            FilterRoom(5, "Renovasi (${jumlahKamarRenov()})", false)
                        listFilterRoom[5] =
                            FilterRoom(6, "Arsip (${jumlahKamarArsip()})", true)

                    }
                }
                // Needed because the entries above were replaced by index assignment, which the
                // adapter doesn't detect on its own.
                adapterFilterRoom.notifyDataSetChanged()
            }
        rvFilterRoom = root.findViewById(R.id.listfilterroom)
        // Horizontal, so the six filters sit side by side in one scrolling row.
        rvFilterRoom.layoutManager =
            LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)
        rvFilterRoom.setHasFixedSize(true)
        rvFilterRoom.adapter = adapterFilterRoom
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The add button picks its target form based on whether room types exist; checkRoomType
        // sets the threshold.
        requireView().findViewById<FloatingActionButton>(R.id.fabAdd)
            .setOnClickListener {
                // With fewer than two rows in TABLE_TYPE_ROOM, the user is sent to create a room
                // type instead of a room. The status values "new" and "newRoom" are passed as
                // extras for the opened activity to read.
                if(checkRoomType()){
                    val mBundle = Bundle()
                    mBundle.putString("status", "new")
                    val mIntent = Intent(context, RoomFormActivity::class.java)
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
                else{
                    val mBundle = Bundle()
                    mBundle.putString("status", "newRoom") // lari ke form buat nambah tipe kamar
                    val mIntent = Intent(context, RoomTypeForm::class.java)
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
            }

        // Hides the add button while the user scrolls down the room list and brings it back on
        // scrolling up.
        RVRoom.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A positive dy means the content moved up because the user scrolled down, so the
                // button hides; a negative dy shows it. A dy of zero, as in layout passes, leaves
                // it unchanged.
                if (dy > 0) {
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd)
                        .hide()
                } else if (dy < 0) {
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd)
                        .show()
                }
            }
        })
    }

    /**
     * Runs each time the fragment returns to the foreground, for example after a room form closes,
     * so changes made there show up here. It resets the view to the Semua filter, whichever filter
     * was chosen before.
     */
    override fun onResume() {
        showRoomAll()
        // Cleared and then refilled with add, so after this there are exactly six entries for the
        // filter handler's index writes at 0 to 5.
        listFilterRoom.clear()
        listFilterRoom.add(
            0,
            FilterRoom(1, "Semua (${jumlahKamarAll()})", true)
        )
        listFilterRoom.add(
            1,
            FilterRoom(2, "Terisi (${jumlahKamarTerisi()})", false)
        )
        listFilterRoom.add(
            2,
            FilterRoom(3, "Jatuh Tempo (${jumlahKamarJatuhTempo()})", false)
        )
        listFilterRoom.add(
            3,
            FilterRoom(4, "Kosong (${jumlahKamarKosong()})", false)
        )
        listFilterRoom.add(
            4,
            FilterRoom(5, "Renovasi (${jumlahKamarRenov()})", false)
        )
        listFilterRoom.add(
            5,
            FilterRoom(6, "Arsip (${jumlahKamarArsip()})", false)
        )
        // listRoom was already refreshed and its adapter notified inside showRoomAll, so only the
        // filter strip still needs notifying.
        adapterFilterRoom.notifyDataSetChanged()
        super.onResume()
    }

    /**
     * Returns true only when the type query yields more than one row: 0 or 1 type gives false, 2
     * or more gives true. If context is null, the query never runs and the result is false.
     */
    private fun checkRoomType(): Boolean {
        var type = false
        context?.getDatabase()?.use {
            var cursor = context?.getDatabase()?.writableDatabase?.rawQuery("SELECT ID_TYPE FROM TABLE_TYPE_ROOM",null)
            if(cursor != null) {
                val count = cursor.count
                // The row count is read before closing, since a closed cursor can't be queried.
                cursor.close()
                if(count > 1){
                    type = true
                }
            }
        }
        return type
    }

    /**
     * Loads every room except archived ones and the row with ID_ROOM 0, sorted by name. The comma
     * joins are inner joins, so a room whose ID_TYPE or ID_TENANT has no matching row in the type
     * or tenant table doesn't appear.
     */
    private fun showRoomAll() {
        context?.getDatabase()
            ?.use {
                // The column order of this SELECT fixes the cursor indexes used below: 0 ID_ROOM,
                // 1 NAME_ROOM, 2 NAME_TYPE, 3 FACILITIES, 4 ID_TENANT, 5 to 10 the six prices from
                // day to year, 11 ID_TYPE, 12 STATUS, 13 NAME_TENANT, 14 DATE_OF_OUT, 15 NO_HP, 16
                // ADDITIONAL_COST. Changing the column list means changing every Room construction
                // in this class.
                var cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT R.ID_ROOM,R.NAME_ROOM,RT.NAME_TYPE,RT.FACILITIES,R.ID_TENANT,RT.PRICE_DAY,RT.PRICE_WEEK,RT.PRICE_MONTH,RT.PRICE_3MONTH,RT.PRICE_6MONTH,RT.PRICE_YEAR,R.ID_TYPE,R.STATUS,T.NAME_TENANT,T.DATE_OF_OUT,T.NO_HP,T.ADDITIONAL_COST FROM TABLE_ROOM R,TABLE_TYPE_ROOM RT,TABLE_TENANT T WHERE R.ID_TYPE= RT.ID_TYPE AND R.ID_TENANT=T.ID_TENANT AND R.ID_ROOM!=0 AND R.STATUS!='Arsip' ORDER BY R.NAME_ROOM ASC ",
                        null
                    )
                if (cursor != null) {
                    // Cleared only once a cursor exists. When context is null, nothing here runs
                    // and the previous rows stay on screen.
                    listRoom.clear()
                    while (cursor.moveToNext()) {
                        // Arguments are passed by position in the same order as the SELECT
                        // columns, so Room's constructor parameter order must match them.
                        val roomList = Room(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8),
                            cursor.getInt(9),
                            cursor.getInt(10),cursor.getInt(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16)
                        )
                        listRoom.add(roomList)
                    }
                    // Closed after the loop; the adapter then redraws from the refilled shared
                    // list.
                    cursor.close()
                    adapter.notifyDataSetChanged()
                }
            }
    }

    /**
     * Lists occupied rooms whose tenant DATE_OF_OUT is less than four whole days from today,
     * including dates that have already passed.
     */
    private fun showRoomJatuhTempo() {
        context?.getDatabase()
            ?.use {
                var cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT R.ID_ROOM,R.NAME_ROOM,RT.NAME_TYPE,RT.FACILITIES,R.ID_TENANT,RT.PRICE_DAY,RT.PRICE_WEEK,RT.PRICE_MONTH,RT.PRICE_3MONTH,RT.PRICE_6MONTH,RT.PRICE_YEAR,R.ID_TYPE,R.STATUS,T.NAME_TENANT,T.DATE_OF_OUT,T.NO_HP,T.ADDITIONAL_COST FROM TABLE_ROOM R,TABLE_TYPE_ROOM RT,TABLE_TENANT T WHERE R.ID_TYPE= RT.ID_TYPE AND R.ID_TENANT=T.ID_TENANT AND R.ID_ROOM!=0 AND R.STATUS='Terisi' ORDER BY R.NAME_ROOM ASC ",
                        null
                    )
                // Kotlin's use closes the cursor when the block ends, even if a parse below
                // throws, so no explicit close follows.
                if (cursor != null) cursor.use {
                    listRoom.clear()
                    while (cursor.moveToNext()) {
                        // Both dates pass through this format. MMM month names are matched in the
                        // device's default locale, and a DATE_OF_OUT string not in dd-MMM-yyyy
                        // form makes parse throw ParseException, which ends the loop.
                        val sdf = SimpleDateFormat("dd-MMM-yyyy")
                        // Formatting today and parsing it back drops the time of day, so both
                        // dates sit at midnight and the difference is a whole number of days.
                        val dateBefore: Date = sdf.parse(sdf.format(Calendar.getInstance().time))
                        val dateAfter: Date? = sdf.parse(cursor.getString(14))
                        val difference: Long = dateAfter!!.time - dateBefore.time
                        // convert truncates toward zero: an out date 3 days ahead gives 3 and is
                        // listed, 4 days ahead gives 4 and is not, and yesterday gives -1 and is
                        // listed.
                        val differenceDates = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)
                        if (differenceDates < 4) {
                            val roomList = Room(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getInt(4),
                                cursor.getInt(5),
                                cursor.getInt(6),
                                cursor.getInt(7),
                                cursor.getInt(8),
                                cursor.getInt(9),
                                cursor.getInt(10),cursor.getInt(11),
                                cursor.getString(12),
                                cursor.getString(13),
                                cursor.getString(14),
                                cursor.getString(15),
                                cursor.getString(16)
                            )
                            listRoom.add(roomList)
                        }
                    }
                    // Notifying once after the loop redraws the whole filtered set in one pass.
                    adapter.notifyDataSetChanged()
                }
            }
    }

    /**
     * Rooms with status Siap, shown under the Kosong filter, with the same join, columns and
     * ordering as showRoomAll.
     */
    private fun showRoomKosong() {
        context?.getDatabase()
            ?.use {
                var cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT R.ID_ROOM,R.NAME_ROOM,RT.NAME_TYPE,RT.FACILITIES,R.ID_TENANT,RT.PRICE_DAY,RT.PRICE_WEEK,RT.PRICE_MONTH,RT.PRICE_3MONTH,RT.PRICE_6MONTH,RT.PRICE_YEAR,R.ID_TYPE,R.STATUS,T.NAME_TENANT,T.DATE_OF_OUT,T.NO_HP,T.ADDITIONAL_COST FROM TABLE_ROOM R,TABLE_TYPE_ROOM RT,TABLE_TENANT T WHERE R.ID_TYPE= RT.ID_TYPE AND R.ID_TENANT=T.ID_TENANT AND R.ID_ROOM!=0  AND R.STATUS='Siap' ORDER BY R.NAME_ROOM ASC ",
                        null
                    )
                if (cursor != null) {
                    listRoom.clear()
                    while (cursor.moveToNext()) {
                        val roomList = Room(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8),
                            cursor.getInt(9),
                            cursor.getInt(10),cursor.getInt(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16)
                        )
                        listRoom.add(roomList)
                    }
                    cursor.close()
                    adapter.notifyDataSetChanged()
                }
            }
    }

    /**
     * Rooms with status Terisi, meaning every occupied room whatever its due date.
     */
    private fun showRoomTerisi() {
        context?.getDatabase()
            ?.use {
                var cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT R.ID_ROOM,R.NAME_ROOM,RT.NAME_TYPE,RT.FACILITIES,R.ID_TENANT,RT.PRICE_DAY,RT.PRICE_WEEK,RT.PRICE_MONTH,RT.PRICE_3MONTH,RT.PRICE_6MONTH,RT.PRICE_YEAR,R.ID_TYPE,R.STATUS,T.NAME_TENANT,T.DATE_OF_OUT,T.NO_HP,T.ADDITIONAL_COST FROM TABLE_ROOM R,TABLE_TYPE_ROOM RT,TABLE_TENANT T WHERE R.ID_TYPE= RT.ID_TYPE AND R.ID_TENANT=T.ID_TENANT AND R.ID_ROOM!=0  AND R.STATUS='Terisi' ORDER BY R.NAME_ROOM ASC ",
                        null
                    )
                if (cursor != null) {
                    listRoom.clear()
                    while (cursor.moveToNext()) {
                        val roomList = Room(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8),
                            cursor.getInt(9),
                            cursor.getInt(10),cursor.getInt(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16)
                        )
                        listRoom.add(roomList)
                    }
                    cursor.close()
                    adapter.notifyDataSetChanged()
                }
            }
    }

    /**
     * Rooms with status Perbaikan, shown under the Renovasi filter.
     */
    private fun showRoomRenov() {
        context?.getDatabase()
            ?.use {
                var cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT R.ID_ROOM,R.NAME_ROOM,RT.NAME_TYPE,RT.FACILITIES,R.ID_TENANT,RT.PRICE_DAY,RT.PRICE_WEEK,RT.PRICE_MONTH,RT.PRICE_3MONTH,RT.PRICE_6MONTH,RT.PRICE_YEAR,R.ID_TYPE,R.STATUS,T.NAME_TENANT,T.DATE_OF_OUT,T.NO_HP,T.ADDITIONAL_COST FROM TABLE_ROOM R,TABLE_TYPE_ROOM RT,TABLE_TENANT T WHERE R.ID_TYPE= RT.ID_TYPE AND R.ID_TENANT=T.ID_TENANT AND R.ID_ROOM!=0  AND R.STATUS='Perbaikan' ORDER BY R.NAME_ROOM ASC ",
                        null
                    )
                if (cursor != null) {
                    listRoom.clear()
                    while (cursor.moveToNext()) {
                        val roomList = Room(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8),
                            cursor.getInt(9),
                            cursor.getInt(10),cursor.getInt(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16)
                        )
                        listRoom.add(roomList)
                    }
                    cursor.close()
                    adapter.notifyDataSetChanged()
                }
            }
    }
    /**
     * Only archived rooms. SQLite treats == the same as =, so this selects the opposite of the
     * STATUS condition in showRoomAll.
     */
    private fun showRoomArsip() {
        context?.getDatabase()
            ?.use {
                var cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT R.ID_ROOM,R.NAME_ROOM,RT.NAME_TYPE,RT.FACILITIES,R.ID_TENANT,RT.PRICE_DAY,RT.PRICE_WEEK,RT.PRICE_MONTH,RT.PRICE_3MONTH,RT.PRICE_6MONTH,RT.PRICE_YEAR,R.ID_TYPE,R.STATUS,T.NAME_TENANT,T.DATE_OF_OUT,T.NO_HP,T.ADDITIONAL_COST FROM TABLE_ROOM R,TABLE_TYPE_ROOM RT,TABLE_TENANT T WHERE R.ID_TYPE= RT.ID_TYPE AND R.ID_TENANT=T.ID_TENANT AND R.ID_ROOM!=0 AND R.STATUS=='Arsip' ORDER BY R.NAME_ROOM ASC ",
                        null
                    )
                if (cursor != null) {
                    listRoom.clear()
                    while (cursor.moveToNext()) {
                        val roomList = Room(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8),
                            cursor.getInt(9),
                            cursor.getInt(10),cursor.getInt(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16)
                        )
                        listRoom.add(roomList)
                    }
                    cursor.close()
                    adapter.notifyDataSetChanged()
                }
            }
    }
    /**
     * Counts TABLE_ROOM rows with status Siap for the Kosong label. Unlike showRoomKosong, it
     * queries TABLE_ROOM alone, with no join.
     */
    private fun jumlahKamarKosong(): Int {
        var jumlahKamar = 0
        context?.getDatabase()
            ?.use {
                val cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT COUNT(*)  FROM TABLE_ROOM WHERE STATUS='Siap'",
                        null
                    )
                // COUNT(*) returns a single row, so moving to the first row lands on the count.
                cursor?.moveToFirst()
                if (cursor != null) {
                    jumlahKamar = cursor.getInt(0)
                }
                cursor?.close()
            }
        // Stays 0 when context is null, so the label then shows "(0)".
        return jumlahKamar
    }

    /**
     * Counts TABLE_ROOM rows with status Terisi for the Terisi label, using the same single-row
     * read as jumlahKamarKosong.
     */
    private fun jumlahKamarTerisi(): Int {
        var jumlahKamar = 0
        context?.getDatabase()
            ?.use {
                val cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT COUNT(*)  FROM TABLE_ROOM WHERE STATUS='Terisi'",
                        null
                    )
                cursor?.moveToFirst()
                if (cursor != null) {
                    jumlahKamar = cursor.getInt(0)
                }
                cursor?.close()
            }
        return jumlahKamar
    }

    /**
     * Counts TABLE_ROOM rows with status Perbaikan for the Renovasi label.
     */
    private fun jumlahKamarRenov(): Int {
        var jumlahKamar = 0
        context?.getDatabase()
            ?.use {
                val cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT COUNT(*)  FROM TABLE_ROOM WHERE STATUS='Perbaikan'",
                        null
                    )
                cursor?.moveToFirst()
                if (cursor != null) {
                    jumlahKamar = cursor.getInt(0)
                }
                cursor?.close()
            }
        return jumlahKamar
    }

    /**
     * Counts tenants, not rooms. Each TABLE_TENANT row with status IN whose DATE_OF_OUT is under
     * four days from today adds one, using the same midnight-based day arithmetic as
     * showRoomJatuhTempo. For example, out dates of yesterday, today and five days ahead give 2.
     */
    private fun jumlahKamarJatuhTempo(): Int {
        var jumlahKamar = 0
        context?.getDatabase()
            ?.use {
                val cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT DATE_OF_OUT  FROM TABLE_TENANT WHERE STATUS='IN'",
                        null
                    )
                // The cursor closes through use when the loop finishes or when a parse throws.
                if (cursor != null) cursor.use {
                    while (cursor.moveToNext()) {
                        val sdf = SimpleDateFormat("dd-MMM-yyyy")
                        val dateBefore: Date = sdf.parse(sdf.format(Calendar.getInstance().time))
                        val dateAfter: Date? = sdf.parse(cursor.getString(0))
                        val difference: Long =
                            dateAfter!!.time - dateBefore.time
                        val differenceDates =
                            TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)
                        if (differenceDates < 4) {
                            jumlahKamar++
                        }
                    }
                }
            }
        return jumlahKamar
    }

    /**
     * Count for the Semua label, using the same ID_ROOM and status conditions as showRoomAll but
     * without its joins.
     */
    private fun jumlahKamarAll(): Int {
        var jumlahKamar = 0
        context?.getDatabase()
            ?.use {
                val cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT COUNT(*)  FROM TABLE_ROOM WHERE ID_ROOM!=0 AND STATUS!='Arsip'",
                        null
                    )
                cursor?.moveToFirst()
                if (cursor != null) {
                    jumlahKamar = cursor.getInt(0)
                }
                cursor?.close()
            }
        return jumlahKamar
    }
    /**
     * Count for the Arsip label; == compares the same way as = in SQLite.
     */
    private fun jumlahKamarArsip(): Int {
        var jumlahKamar = 0
        context?.getDatabase()
            ?.use {
                val cursor = context?.getDatabase()?.writableDatabase
                    ?.rawQuery(
                        "SELECT COUNT(*)  FROM TABLE_ROOM WHERE STATUS=='Arsip'",
                        null
                    )
                cursor?.moveToFirst()
                if (cursor != null) {
                    jumlahKamar = cursor.getInt(0)
                }
                cursor?.close()
            }
        return jumlahKamar
    }
}
