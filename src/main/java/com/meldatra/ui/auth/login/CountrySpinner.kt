package com.meldatra.ui.auth.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.core.utils.CountryNameLocalizer
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import timber.log.Timber

/**
 * The country-code spinner of the sign-in, register and reset-password screens. Three lists indexed
 * by spinner position are refilled together from each country list: the countries, the dropdown rows
 * ("<name> +<telCode>", or "+<telCode>" without a name) and the collapsed text ("+<telCode>"). Only
 * a selection that follows a touch is the user's pick ([onUserPick] gets its tel code, or null past
 * the list); every selection, programmatic ones included, goes to [onSelected].
 */
class CountrySpinner(
    private val spinner: () -> Spinner?,
    private val onUserPick: (telCode: String?) -> Unit,
    private val onSelected: (position: Int) -> Unit,
) {
    val countries = mutableListOf<ResCountry>()
    val codeList = mutableListOf<String>()
    private val telCodeList = mutableListOf<String>()

    /** Set by a touch on the spinner; the next onItemSelected consumes it. */
    private var nextSelectionIsUserDriven = false

    /** The spinner's touch listener: the next selection comes from the user; the touch goes on. */
    fun onTouch() {
        nextSelectionIsUserDriven = true
    }

    /** The tel code (without "+") at [position]; empty past the list or without a code. */
    fun telCodeAt(position: Int): String = countries.getOrNull(position)?.telCode ?: ""

    /**
     * Localizes [list], refills the three lists and rebuilds the spinner on the row of [telCode]
     * (default "86"; the first row when no country has it). On a failure it is logged and the
     * spinner is not rebuilt.
     */
    fun show(list: List<ResCountry>, telCode: String?) {
        val spinner = spinner() ?: return
        try {
            val localized = CountryNameLocalizer.localizeCountries(spinner.context, list)
            countries.clear()
            codeList.clear()
            telCodeList.clear()
            localized.forEach { country ->
                countries.add(country)
                codeList.add(country.cnName?.let { "$it +${country.telCode}" } ?: "+${country.telCode}")
                telCodeList.add("+${country.telCode}")
            }
            initSpinner(spinner, telCode ?: "86")
        } catch (e: Exception) {
            Timber.e(e, "processCountryList failed")
        }
    }

    private fun initSpinner(spinner: Spinner, telCode: String) {
        val inflater = LayoutInflater.from(spinner.context)
        spinner.adapter = object : ArrayAdapter<String>(spinner.context, Layout2.spinner_selected_item, codeList) {
            // Dropdown rows show "name +code"; the selected row is highlighted.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = inflater.inflate(Layout2.item_spinner_drapdown_new, parent, false)
                view.findViewById<TextView>(ResourceIds.tv_title)!!.run {
                    text = codeList[position]
                    if (position == (spinner()?.selectedItemPosition ?: -1)) {
                        setBackgroundResource(DrawableResourceIds.bg_f3f4f7_corner_8)
                    } else {
                        background = null
                    }
                }
                return view
            }

            // The collapsed spinner shows only "+code".
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = inflater.inflate(Layout2.spinner_selected_item, parent, false)
                view.findViewById<TextView>(ResourceIds.tv_title)!!.text = telCodeList[position]
                return view
            }
        }
        val index = countries.indexOfFirst { it.telCode == telCode }
        spinner.setSelection(if (index >= 0) index else 0)
        // Attached after setSelection, so that selection never counts as the user's pick.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (nextSelectionIsUserDriven) {
                    nextSelectionIsUserDriven = false
                    onUserPick(countries.getOrNull(position)?.telCode)
                }
                onSelected(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }
}
