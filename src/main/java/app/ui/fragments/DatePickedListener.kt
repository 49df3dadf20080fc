/*
 * DatePickerDialog months arrive 0-based, hence month + 1: month index 0 and day 5 give "5/1/"
 * followed by the year.
 */
package app.ui.fragments

import android.app.DatePickerDialog
import android.widget.DatePicker

/**
 * Reports the picked date as "day/month/year", the month counted from 1 and nothing zero-padded.
 */
class DatePickedListener(private val onDateSelected: (String) -> Unit) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        onDateSelected("$dayOfMonth/${month + 1}/$year")
    }
}
