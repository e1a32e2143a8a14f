// Stand-in for the support library's (com.android.support:appcompat-v7) AlertDialog: shows the platform's.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        super(dialog.getContext());
        this.dialog = dialog;
    }

    @Override
    public void show() {
        // Shows the wrapped platform dialog rather than this object, unlike the library.
        dialog.show();
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            return new AlertDialog(super.create());
        }
    }
}
