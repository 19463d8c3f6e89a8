/*
 * Wires the report dialog's submit button once the dialog is shown. onShow hands every captured
 * value, unchanged, to a new ReportSubmitClickListener and sets it on the host's submit button.
 */
package app.dashboard;

public final class ReportDialogShowListener implements android.content.DialogInterface.OnShowListener {
    public final com.torleria.nativeapp.data.ChatApi api;
    public final java.lang.String category;
    public final android.widget.EditText detailsInput;
    public final h.AlertDialogHandle host;
    public final java.util.ArrayList items;
    public final java.lang.String messageId;
    public final java.lang.String conversationId;
    public final android.widget.RadioGroup radioGroup;
    public final h.CourseSpec scope;

    /**
     * Takes the same nine values in the same order as ReportSubmitClickListener. The radio ids in
     * the list must line up by position with the reason table used there.
     */
    public ReportDialogShowListener(h.AlertDialogHandle alertDialogHandle, java.util.ArrayList arrayList, android.widget.RadioGroup radioGroup, android.widget.EditText editText, java.lang.String str, h.CourseSpec courseSpec, com.torleria.nativeapp.data.ChatApi chatApi, java.lang.String str2, java.lang.String str3) {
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

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(android.content.DialogInterface dialogInterface) {
        h.AlertDialogHandle alertDialogHandle = this.host;
        // Each show sets a new listener, replacing any earlier one on the button, so showing the
        // dialog again does not stack listeners.
        alertDialogHandle.views.submitButton.setOnClickListener(new ReportSubmitClickListener(alertDialogHandle, this.items, this.radioGroup, this.detailsInput, this.category, this.scope, this.api, this.conversationId, this.messageId));
    }
}
