/*
 * Captures the generic type List<Info> at runtime so Gson can deserialize JSON arrays into it.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.dataClass.Info
import com.google.gson.reflect.TypeToken

class InfoListType: TypeToken<List<Info>>()
