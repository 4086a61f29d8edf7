/*
 * Makes a room row passable between Android components: writeToParcel flattens the seventeen
 * fields into a Parcel, and CREATOR rebuilds a Room from one through the private Parcel
 * constructor. Both sides must keep the same field order and the same write or read method per
 * field, or values shift into the wrong properties.
 */
package amat.juragankontrakan.dataClass

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of RoomFragment's room list, in the column order of its SELECT; it travels to the
 * room screens as "selected_room".
 */
data class Room (
    val id : Int?,
    val name : String?,
    val nameType : String?,
    val facilities : String?,
    val id_tenant : Int?,
    val day : Int?,
    val week : Int?,
    val month : Int?,
    val month3 : Int?,
    val month6 : Int?,
    val year : Int?,
    val idType : Int?,
    val status : String?,
    val namaTenant : String?,
    val dateOut : String?,
    val noPhone : String?,
    val biayaTambahan : String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Room> {
            override fun createFromParcel(parcel: Parcel): Room = Room(parcel)

            // Returns an array of the requested size filled with nulls, for when Room objects are
            // unparcelled as an array.
            override fun newArray(size: Int): Array<Room?> = arrayOfNulls(size)
        }
    }

    // writeValue keeps a null Int null; fields are read back in the order they are written.
    private constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable Ints go through writeValue, which writes a type tag before the value so that
        // null stays distinct from 0; Strings use writeString, which handles null itself.
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(nameType)
        parcel.writeString(facilities)
        parcel.writeValue(id_tenant)
        parcel.writeValue(day)
        parcel.writeValue(week)
        parcel.writeValue(month)
        parcel.writeValue(month3)
        parcel.writeValue(month6)
        parcel.writeValue(year)
        parcel.writeValue(idType)
        // The last five fields are all Strings, so the constructor reads them with readString in
        // exactly this order.
        parcel.writeString(status)
        parcel.writeString(namaTenant)
        parcel.writeString(dateOut)
        parcel.writeString(noPhone)
        parcel.writeString(biayaTambahan)
    }
}
