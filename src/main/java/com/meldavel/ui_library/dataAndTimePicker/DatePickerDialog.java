/*
 * Wraps the library date picker so callers get a local listener type instead of the library one.
 */
package com.meldavel.ui_library.dataAndTimePicker;

/**
 * 日期选择对话框(DialogFragment), 选好日期后回调 OnDateSetListener.onDateSet, month 从0开始
 */
public class DatePickerDialog extends com.fourmob.datetimepicker.date.DatePickerDialog {

    /**
     * onDateSetListener is captured by the callback below and is only dereferenced when a date is
     * set, so a null listener fails only at that point.
     */
    public static DatePickerDialog newInstance(final OnDateSetListener onDateSetListener, int year, int month, int day,
                                               boolean vibrate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        // Adapts the library callback to the local listener: the reported dialog is cast to this
        // subclass and year, month and day pass through unchanged.
        datePickerDialog.initialize(new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog dialog, int year, int month, int day) {
                onDateSetListener.onDateSet((DatePickerDialog) dialog, year, month, day);
            }
        }, year, month, day, vibrate);
        return datePickerDialog;
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }
}
