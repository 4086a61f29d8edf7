/*
 * Describes a room type with its facilities and a price for each rental period, and makes it
 * Parcelable so it can be written to a Parcel. writeToParcel and Creator.createFromParcel form a
 * pair: the reader must consume fields in exactly the order and format the writer produced. The
 * companion holds the table and column names and the CREATOR field that Android looks up.
 */
package amat.juragankontrakan.dataClass

import android.os.Parcel
import android.os.Parcelable

data class RoomType (
    val id: Int?,
    val name : String?,
    val facilities : String?,
    val day : Int?,
    val week : Int?,
    val month : Int?,
    val month3 : Int?,
    val month6 : Int?,
    val year : Int?
) : Parcelable {

    // Each nullable Int is written as a presence flag (1/0) followed by the value when present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        // writeString accepts null, so the two strings need no presence flag.
        parcel.writeString(name)
        parcel.writeString(facilities)
        if(day != null) {
            parcel.writeInt(1)
            parcel.writeInt(day)
        } else {
            parcel.writeInt(0)
        }

        if(week != null) {
            parcel.writeInt(1)
            parcel.writeInt(week)
        } else {
            parcel.writeInt(0)
        }

        if(month != null) {
            parcel.writeInt(1)
            parcel.writeInt(month)
        } else {
            parcel.writeInt(0)
        }

        if(month3 != null) {
            parcel.writeInt(1)
            parcel.writeInt(month3)
        } else {
            parcel.writeInt(0)
        }


        if(month6 != null) {
            parcel.writeInt(1)
            parcel.writeInt(month6)
        } else {
            parcel.writeInt(0)
        }

        if(year != null) {
            parcel.writeInt(1)
            parcel.writeInt(year)
        } else {
            parcel.writeInt(0)
        }

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<RoomType> {
        override fun createFromParcel(parcel: Parcel): RoomType {

            // Arguments are evaluated left to right, so each flag is read before its value. A 0
            // flag yields null without reading a value, which keeps later fields aligned. For
            // example, id=null writes only 0, so the next read is the name string.
            return RoomType(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<RoomType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val TABLE_TYPE_ROOM = "TABLE_TYPE_ROOM"
        const val ID_TYPE = "ID_TYPE"
        const val NAME_TYPE = "NAME_TYPE"
        const val FACILITIES = "FACILITIES"
        const val PRICE_DAY = "PRICE_DAY"
        const val PRICE_WEEK = "PRICE_WEEK"
        const val PRICE_MONTH = "PRICE_MONTH"
        const val PRICE_3MONTH = "PRICE_3MONTH"
        const val PRICE_6MONTH = "PRICE_6MONTH"
        const val PRICE_YEAR = "PRICE_YEAR"

        @JvmField
        val CREATOR: Parcelable.Creator<RoomType> = Creator()
    }
}
