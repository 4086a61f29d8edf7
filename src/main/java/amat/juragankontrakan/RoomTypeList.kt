/*
 * Lists room types from the local database in a single-column grid and opens RoomTypeForm to add
 * or edit them. The adapter's click callback sends the tapped RoomType to the form with status
 * "edit", and the add icon opens the form with status "new2". showRoomType refills the shared
 * listRoomType on every onResume, so changes made in the form appear when the user returns.
 * dataOwner reads the owner row once in onCreate, and its limit decides whether the banner ad
 * stays visible.
 */
package amat.juragankontrakan

import amat.juragankontrakan.activity.RoomTypeForm
import amat.juragankontrakan.adapter.RoomTypeAdapter
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.RoomType
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.startapp.sdk.adsbase.StartAppSDK
import kotlinx.android.synthetic.main.activity_room_type_list.*

class RoomTypeList : AppCompatActivity() {
    private lateinit var RVRoomType: RecyclerView
    private lateinit var adapter: RoomTypeAdapter
    private val listRoomType = ArrayList<RoomType>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_type_list)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        // The callback gets the tapped RoomType as it; the status goes straight into the intent
        // extras, but the parcelable is nested in a second bundle under "myBundle", so the form
        // has to read both places.
        adapter = RoomTypeAdapter(applicationContext, listRoomType) {
            val intent = Intent(applicationContext, RoomTypeForm::class.java)
            val bundle = Bundle()
            val bundle1 = Bundle()
            bundle.putString("status", "edit")
            intent.putExtras(bundle)
            bundle1.putParcelable("selected_room_type", it)
            intent.putExtra("myBundle", bundle1)
            startActivity(intent)
        }
        RVRoomType = findViewById(R.id.listroomtype)
        // A span count of 1 makes the grid lay out as a one-column list.
        RVRoomType.layoutManager = GridLayoutManager(applicationContext, 1)
        RVRoomType.setHasFixedSize(true)
        RVRoomType.adapter = adapter
        imageViewAdd.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("status", "new2")
            val intent = Intent(this, RoomTypeForm::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.imageView).setOnClickListener {
            finish()
        }
        // The banner is only shown while the owner's limit is between 20 and 30
        val data = dataOwner()
        if (data.limit > 30 || data.limit < 20){
            bannerAd.visibility=View.GONE
        }
    }

    // onResume runs after onCreate and again whenever the form closes, so this is both the first
    // load and every later refresh.
    override fun onResume() {
        showRoomType()
        super.onResume()
    }

    // The list is cleared before the query so repeated resumes don't add duplicates, and rows with
    // ID_TYPE '0' are left out. The cursor columns are read by position, so their order must match
    // the RoomType constructor's parameters.
    private fun showRoomType(){
        applicationContext?.database?.use {
            listRoomType.clear()
            val c = database.writableDatabase.rawQuery("SELECT ID_TYPE, NAME_TYPE,FACILITIES,PRICE_DAY,PRICE_WEEK,PRICE_MONTH,PRICE_3MONTH,PRICE_6MONTH,PRICE_YEAR " +
                    "FROM TABLE_TYPE_ROOM " +
                    "WHERE ID_TYPE!='0' " +
                    "ORDER BY NAME_TYPE",null)
            while (c.moveToNext()){
                val tempData = RoomType(
                    c.getInt(0),
                    c.getString(1),
                    c.getString(2),
                    c.getInt(3),
                    c.getInt(4),
                    c.getInt(5),
                    c.getInt(6),
                    c.getInt(7),
                    c.getInt(8)
                )
                listRoomType.add(tempData)
            }
            c.close()

            // The whole list is replaced, so the adapter is told to redraw everything rather than
            // single items.
            adapter.notifyDataSetChanged()
        }
    }

    // Reads the row with ID_OWNER '1' and expects it to exist, since moveToFirst's result isn't
    // checked. The limit comes from the BATAS column, and the last four Owner fields are filled
    // with empty strings.
    private fun dataOwner() : Owner{
        var name=""
        var password=""
        var key=""
        var value=""
        var limit=0
        database.use {
            val c = database.writableDatabase.rawQuery(
                "SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS " +
                        "FROM TABLE_OWNER " +
                        "WHERE ID_OWNER='1'", null
            )
            c.moveToFirst()
            name=c.getString(0)
            password=c.getString(1)
            key=c.getString(2)
            value=c.getString(3)
            limit= c.getInt(4)
            c.close()
        }
        return Owner(name,password,key,value,limit,"","","","")
    }
}
