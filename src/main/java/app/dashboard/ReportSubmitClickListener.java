/*
 * Turns a submit tap in the report dialog into a background report. It disables the button and
 * resolves the reason code from the checked radio button. It then trims the details, caps the
 * category and launches a ReportSubmitCoroutine in the captured owner's lifecycle scope.
 */
package app.dashboard;

import t3.StringsKt;
import u3.BuildersKt;

public final class ReportSubmitClickListener implements android.view.View.OnClickListener {
    public final com.torleria.nativeapp.data.ChatApi api;
    public final java.lang.String category;
    public final android.widget.EditText detailsInput;
    public final h.AlertDialogHandle host;
    public final java.util.ArrayList items;
    public final java.lang.String messageId;
    public final java.lang.String conversationId;
    public final android.widget.RadioGroup radioGroup;
    public final h.CourseSpec scope;

    public ReportSubmitClickListener(h.AlertDialogHandle alertDialogHandle, java.util.ArrayList arrayList, android.widget.RadioGroup radioGroup, android.widget.EditText editText, java.lang.String str, h.CourseSpec courseSpec, com.torleria.nativeapp.data.ChatApi chatApi, java.lang.String str2, java.lang.String str3) {
        this.host = alertDialogHandle;
        this.items = arrayList;
        this.radioGroup = radioGroup;
        this.detailsInput = editText;
        this.category = str;
        this.scope = courseSpec;
        this.api = chatApi;
        this.conversationId = str2;
        this.messageId = str3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        android.text.Editable text;
        java.lang.String obj;
        h.AlertDialogHandle alertDialogHandle = this.host;
        // Disabled first, so further taps on this button are ignored and cannot launch a second
        // coroutine.
        alertDialogHandle.views.submitButton.setEnabled(false);
        java.lang.Integer valueOf = java.lang.Integer.valueOf(this.radioGroup.getCheckedRadioButtonId());
        java.util.ArrayList arrayList = this.items;
        // Looks up the checked id's position in the items list. With ids [a, b] and b checked this
        // gives 1. No checked button (-1) or an unlisted id gives -1, which becomes null below.
        java.lang.Integer valueOf2 = java.lang.Integer.valueOf(arrayList.indexOf(valueOf));
        if (valueOf2.intValue() < 0) {
            valueOf2 = null;
        }
        // Falls back to the first reason when no radio button is checked
        java.lang.String str = (java.lang.String) ((Y2.ConversionEntry) ReportDialogs.REPORT_REASONS.get(valueOf2 != null ? valueOf2.intValue() : 0)).reasonCode;
        // Trims the details text. A null Editable is passed on as "", so the coroutine always gets
        // a non-null string.
        java.lang.CharSequence cCharSequence = ((text = this.detailsInput.getText()) == null || (obj = text.toString()) == null) ? null : StringsKt.trim(obj);
        h.CourseSpec courseSpec = this.scope;
        // The category is cut to its first 128 characters. The lifecycle scope cancels the
        // coroutine if the owner is destroyed.
        BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(courseSpec), null, null, new ReportSubmitCoroutine(courseSpec, alertDialogHandle, this.api, this.conversationId, str, StringsKt.take(this.category, 128), this.messageId, cCharSequence == null ? "" : cCharSequence.toString(), null), 3);
    }
}
