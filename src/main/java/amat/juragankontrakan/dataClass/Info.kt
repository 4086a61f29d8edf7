/*
 * Gson fills id, title and message from the JSON keys of the same names.
 */
package amat.juragankontrakan.dataClass

import com.google.gson.annotations.SerializedName

data class Info(

    @field:SerializedName("id")
    val id: Int,

    @field:SerializedName("title")
    val title : String,

    @field:SerializedName("message")
    val message: String,
)
