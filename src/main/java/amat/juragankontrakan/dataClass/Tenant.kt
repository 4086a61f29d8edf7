/*
 * Holds one tenant's record and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a Tenant through the
 * private constructor, which reads them back in that same order. The companion also keeps string
 * keys for a table and its columns.
 */
package amat.juragankontrakan.dataClass

import android.os.Parcel
import android.os.Parcelable

data class Tenant (
    val id : Long?,
    val name : String?,
    val noid: String?,
    val address: String?,
    val nohp: String?,
    val status: String?,
    val dateOfEntry : String?,
    val dateOfOut: String?,
    val nameRoom: String?
) : Parcelable {


    /**
     * No key here matches nameRoom, and ADDITIONAL_COST matches no field of this class.
     */
    companion object {
        const val TABLE_TENANT = "TABLE_TENANT"
        const val ID_TENANT = "ID_TENANT"
        const val NAME_TENANT = "NAME_TENANT"
        const val NO_KTP = "NO_KTP"
        const val ADDRESS_KTP  = "ADDRESS_KTP"
        const val NO_HP  = "NO_HP"
        const val STATUS  = "STATUS"
        const val DATE_OF_ENTRY = "DATE_OF_ENTRY"
        const val DATE_OF_OUT = "DATE_OF_OUT"
        const val ADDITIONAL_COST = "ADDITIONAL_COST"
        @JvmField
        val CREATOR = object : Parcelable.Creator<Tenant> {
            override fun createFromParcel(parcel: Parcel): Tenant = Tenant(parcel)

            override fun newArray(size: Int): Array<Tenant?> = arrayOfNulls(size)
        }
    }

    // The id is preceded by a presence flag written in writeToParcel
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
       return 0
    }

    /**
     * Writes must stay in step with the private constructor's reads, because a Parcel has no field
     * names. Swapping two writeString calls would silently swap those values on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null Long cannot be written directly, so a flag comes first. For example, id 5 writes
        // 1 then 5, and a null id writes only 0.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(noid)
        parcel.writeString(address)
        parcel.writeString(nohp)
        parcel.writeString(status)
        parcel.writeString(dateOfEntry)
        parcel.writeString(dateOfOut)
        parcel.writeString(nameRoom)
    }

}
