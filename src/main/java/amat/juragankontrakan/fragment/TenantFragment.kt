/*
 * Shows the tenants stored in the local SQLite database as a list that the user switches between
 * STATUS 'IN' and 'OUT' through a horizontal row of two filter entries whose labels carry live
 * counts. onCreateView builds both adapters over mutable lists owned by this fragment.
 * onViewCreated wires the add button and hides or shows it on scroll, and onResume reloads the
 * 'IN' list and rebuilds the two filter entries each time the fragment resumes. Each query helper
 * opens its own database handle, rewrites a shared list in place and notifies the matching
 * adapter, so the adapters must exist before any helper runs.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.R
import amat.juragankontrakan.getDatabase
import amat.juragankontrakan.activity.TenantInFormActivity
import amat.juragankontrakan.adapter.FilterTenantAdapter
import amat.juragankontrakan.adapter.TenantAdapter
import amat.juragankontrakan.dataClass.FilterTenant
import amat.juragankontrakan.dataClass.Tenant

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

class TenantFragment : Fragment() {
    /**
     * Backing list handed to TenantAdapter; the helpers clear and refill this same object instead
     * of reassigning it, so the adapter keeps seeing the current rows.
     */
    private var listTenant: MutableList<Tenant> = mutableListOf()
    /**
     * After onResume this holds exactly two entries: index 0 is the 'IN' filter with id 1 and
     * index 1 is the 'OUT' filter with id 2. The click handler replaces entries by these
     * positions.
     */
    private var listFilterTenant: MutableList<FilterTenant> = mutableListOf()
    lateinit var adapterFilterTenant: FilterTenantAdapter
    private lateinit var RVTenant: RecyclerView
    private lateinit var adapter: TenantAdapter
    private lateinit var rvFilterTenant: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tenant, container, false)
        // Tapping a tenant opens the form with status "Tenantedit". The tapped tenant is parceled
        // under "selected_room" inside a nested bundle stored as "myBundle2", so the form must
        // read both keys as written here.
        adapter = TenantAdapter(view.context, listTenant) {
            val intent = Intent(view.context, TenantInFormActivity::class.java)
            val bundle = Bundle()
            intent.putExtra("status", "Tenantedit")
            bundle.putParcelable("selected_room", it)
            intent.putExtra("myBundle2", bundle)
            view.context.startActivity(intent)
        }
        RVTenant = view.findViewById(R.id.listTenant)
        RVTenant.layoutManager = LinearLayoutManager(view.context)
        RVTenant.setHasFixedSize(true)
        RVTenant.adapter = adapter

        // A filter tap shows the add button again, since scrolling may have hidden it. It reloads
        // the matching list and rebuilds both entries so that exactly one is selected and both
        // counts are fresh. For example, with 3 tenants in and 2 out, tapping id 2 gives "Penghuni
        // (3)" unselected and "Keluar (2)" selected.
        adapterFilterTenant = FilterTenantAdapter(view.context, listFilterTenant) {
            requireView().findViewById<FloatingActionButton>(R.id.fabAdd).show()
            // Any id other than 1 or 2 changes neither list, but the adapter is still notified.
            when (it.id) {
                1 -> {
                    showTenantIn()
                    listFilterTenant.set(0,FilterTenant(1, "Penghuni (${jumlahTenantIn()})", true))
                    listFilterTenant.set(1,FilterTenant(2, "Keluar (${jumlahTenantOut()})", false))
                }
                2 -> {
                    showTenantOut()
                    listFilterTenant.set(0,FilterTenant(1, "Penghuni (${jumlahTenantIn()})", false))
                    listFilterTenant.set(1,FilterTenant(2, "Keluar (${jumlahTenantOut()})", true))
                }
            }
            adapterFilterTenant.notifyDataSetChanged()
        }

        rvFilterTenant = view.findViewById(R.id.listfiltertenant)
        rvFilterTenant.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        rvFilterTenant.setHasFixedSize(true)
        rvFilterTenant.adapter = adapterFilterTenant

        return view
    }

    /**
     * Runs after onCreateView, so both adapters are initialised by now. It always resets to the
     * 'IN' view, so a previously chosen 'OUT' filter is not kept after returning from another
     * screen.
     */
    override fun onResume() {
        showTenantIn()
        // Clearing first keeps the list at two entries instead of letting it grow by two on every
        // resume.
        listFilterTenant.clear()
        listFilterTenant.add(0, FilterTenant(1, "Penghuni (${jumlahTenantIn()})", true))
        listFilterTenant.add(1, FilterTenant(2, "Keluar (${jumlahTenantOut()})", false))
        adapterFilterTenant.notifyDataSetChanged()

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fab = requireView().findViewById<FloatingActionButton>(R.id.fabAdd)
        fab.setOnClickListener {
            // The add form opens only when at least one room has STATUS 'Siap'; otherwise a toast
            // is shown.
            if (checkKamar()) {
                val intent = Intent(context, TenantInFormActivity::class.java)
                intent.putExtra("status", "fromTenant")
                startActivity(intent)
            } else {
                Toast.makeText(context, "Kamar Full", Toast.LENGTH_LONG).show()
            }
        }

        // A positive dy hides the button and a negative dy shows it. A zero dy leaves it as it is.
        RVTenant.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) { // scroll down
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd).hide()
                } else if (dy < 0) { // scroll up
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd).show()
                }
            }
        })
    }

    /**
     * Counts rooms whose STATUS is 'Siap' and reports whether any exist. When the fragment has no
     * context, jumlah stays 0 and the result is false.
     */
    private fun checkKamar(): Boolean {
        var jumlah = 0
        context?.let {
            it.getDatabase().use {
                val cursor = context?.getDatabase()?.writableDatabase?.rawQuery(
                    "SELECT COUNT(*)  FROM TABLE_ROOM WHERE STATUS='Siap'", null
                )
                if (cursor != null) {
                    cursor.moveToFirst()
                    jumlah = cursor.getInt(0)
                    cursor.close()
                }
            }
        }
        return jumlah > 0
    }

    /**
     * Loads tenants with STATUS 'IN' together with their room name through an implicit join.
     * Tenants whose ID_ROOM matches no row in TABLE_ROOM do not appear, and ID_TENANT 0 is always
     * excluded. Because STATUS is fixed by the filter, the order is in effect DATE_OF_OUT, then
     * name.
     */
    private fun showTenantIn() {
        context?.let { ctx ->
            ctx.getDatabase().use {

                val cursor = context?.getDatabase()?.writableDatabase?.rawQuery(
                    "SELECT T.ID_TENANT,T.NAME_TENANT,T.NO_KTP,T.ADDRESS_KTP,T.NO_HP,T.STATUS,T.DATE_OF_ENTRY,T.DATE_OF_OUT,R.NAME_ROOM " +
                            "FROM TABLE_TENANT T,TABLE_ROOM R " +
                            "WHERE T.ID_ROOM= R.ID_ROOM " +
                            "AND T.ID_TENANT!=0 " +
                            "AND T.STATUS='IN' " +
                            "ORDER BY T.STATUS ASC, T.DATE_OF_OUT ASC, T.NAME_TENANT ASC", null
                )
                // When the cursor is null, the list and adapter keep their previous contents. The
                // selected columns are read by position, so their order must match the Tenant
                // constructor parameters.
                if (cursor != null) {
                    listTenant.clear()
                    while (cursor.moveToNext()) {
                        val list = Tenant(
                            cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8)
                        )
                        listTenant.add(list)
                    }
                    cursor.close()
                    adapter.notifyDataSetChanged()

                }


            }

        }

    }

    /**
     * Same query and refill as showTenantIn, but for STATUS 'OUT'.
     */
    private fun showTenantOut() {
        context?.let { ctx ->
            ctx.getDatabase().use {

                val cursor = context?.getDatabase()?.writableDatabase?.rawQuery(
                    "SELECT T.ID_TENANT,T.NAME_TENANT,T.NO_KTP,T.ADDRESS_KTP,T.NO_HP,T.STATUS,T.DATE_OF_ENTRY,T.DATE_OF_OUT,R.NAME_ROOM " +
                            "FROM TABLE_TENANT T,TABLE_ROOM R " +
                            "WHERE T.ID_ROOM= R.ID_ROOM " +
                            "AND T.ID_TENANT!=0 " +
                            "AND T.STATUS='OUT' " +
                            "ORDER BY T.STATUS ASC, T.DATE_OF_OUT ASC, T.NAME_TENANT ASC", null
                )
                if (cursor != null) {
                    listTenant.clear()
                    while (cursor.moveToNext()) {
                        val list = Tenant(
                            cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8)
                        )
                        listTenant.add(list)
                    }
                    cursor.close()
                    adapter.notifyDataSetChanged()

                }

            }

        }

    }



    /**
     * Counts tenants with STATUS 'IN', excluding ID_TENANT 0, for the filter label. It does not
     * join TABLE_ROOM, so it can exceed the number of rows showTenantIn lists when a tenant's room
     * row is missing.
     */
    private fun jumlahTenantIn(): Int {
        var jumlah = 0
        context?.let {
            it.getDatabase().use {
                val cursor = context?.getDatabase()?.writableDatabase?.rawQuery(
                    "SELECT COUNT(*)  FROM TABLE_TENANT WHERE ID_TENANT!=0 AND STATUS='IN'", null
                )
                // COUNT(*) always yields one row, so moveToFirst lands on it. The result is 0 only
                // when there are no matches or no context.
                cursor?.moveToFirst()
                if (cursor != null) {
                    jumlah = cursor.getInt(0)
                }
                cursor?.close()

            }
        }
        return jumlah
    }

    /**
     * Mirror of jumlahTenantIn for STATUS 'OUT', with the same exclusion of ID_TENANT 0 and the
     * same lack of a room join.
     */
    private fun jumlahTenantOut(): Int {
        var jumlah = 0
        context?.let {
            it.getDatabase().use {
                val cursor = context?.getDatabase()?.writableDatabase?.rawQuery(
                    "SELECT COUNT(*)  FROM TABLE_TENANT WHERE ID_TENANT!=0 AND STATUS='OUT'", null
                )
                cursor?.moveToFirst()
                if (cursor != null) {
                    jumlah = cursor.getInt(0)
                }
                cursor?.close()

            }
        }
        return jumlah
    }
}
